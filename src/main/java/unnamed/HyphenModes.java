package unnamed;

/**
 * Names of Compose hyphenation modes (Hyphens), as Hyphens.toString prints them; 0 is unset.
 */
public final class HyphenModes {
    private HyphenModes() {}

    public static String describe(int hyphens) {
        switch (hyphens) {
            case 1: return "Hyphens.None";
            case 2: return "Hyphens.Auto";
            case 0: return "Hyphens.Unspecified";
            default: return "Invalid";
        }
    }
}
