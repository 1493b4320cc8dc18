package unnamed;

/**
 * One entry of the icon pack spinner on the folder configuration screens: the pack's display
 * name and its package name, "default" for the app's own icons.
 */
public final class IconPackItem {

    public final String name;
    public final String packageName;

    public IconPackItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    /** The spinner's ArrayAdapter shows this text. */
    @Override
    public final String toString() {
        return name;
    }
}
