package unnamed;

/**
 * Defaults for callbacks handed to the push SDK. DEFAULT stands for "no callback options".
 */
public final class CallbackDefaults {
    public static final int DEFAULT = 0;

    private CallbackDefaults() {
    }
}
