package unnamed;

/**
 * Names of Compose text directions (TextDirection), as TextDirection.toString prints them; 0 is
 * unset.
 */
public final class TextDirections {
    private TextDirections() {}

    public static String describe(int textDirection) {
        switch (textDirection) {
            case 1: return "Ltr";
            case 2: return "Rtl";
            case 3: return "Content";
            case 4: return "ContentOrLtr";
            case 5: return "ContentOrRtl";
            case 0: return "Unspecified";
            default: return "Invalid";
        }
    }
}
