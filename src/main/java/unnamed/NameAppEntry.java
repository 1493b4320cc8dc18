package unnamed;

/**
 * One launchable app in the name-with-app screens' app list: its label and package name. The
 * constructor leaves both null; the screen fills them.
 */
public final class NameAppEntry {
    public String appName;
    public String packageName;
}
