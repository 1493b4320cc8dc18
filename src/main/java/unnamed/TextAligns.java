package unnamed;

/**
 * Names of Compose text alignments (TextAlign), as TextAlign.toString prints them; 0 is unset.
 */
public final class TextAligns {
    private TextAligns() {}

    public static String describe(int textAlign) {
        switch (textAlign) {
            case 1: return "Left";
            case 2: return "Right";
            case 3: return "Center";
            case 4: return "Justify";
            case 5: return "Start";
            case 6: return "End";
            case 0: return "Unspecified";
            default: return "Invalid";
        }
    }
}
