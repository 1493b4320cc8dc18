package unnamed;

/**
 * Compose line-break settings packed in an int (LineBreak): strategy in the low byte, strictness
 * in the next, word break in the third; 0 is unset.
 */
public final class LineBreaks {
    private LineBreaks() {}

    /** As LineBreak.toString prints it. */
    public static String describe(int lineBreak) {
        if (lineBreak == 0) {
            return "LineBreak.Unspecified";
        }
        int strategy = lineBreak & 255;
        int strictness = (lineBreak >> 8) & 255;
        int wordBreak = (lineBreak >> 16) & 255;
        String strategyName = strategy == 1 ? "Strategy.Simple" : strategy == 2 ? "Strategy.HighQuality" : strategy == 3 ? "Strategy.Balanced" : strategy == 0 ? "Strategy.Unspecified" : "Invalid";
        String strictnessName = strictness == 1 ? "Strictness.None" : strictness == 2 ? "Strictness.Loose" : strictness == 3 ? "Strictness.Normal" : strictness == 4 ? "Strictness.Strict" : strictness == 0 ? "Strictness.Unspecified" : "Invalid";
        String wordBreakName = wordBreak == 1 ? "WordBreak.None" : wordBreak == 2 ? "WordBreak.Phrase" : wordBreak == 0 ? "WordBreak.Unspecified" : "Invalid";
        return "LineBreak(strategy=" + strategyName + ", strictness=" + strictnessName + ", wordBreak=" + wordBreakName + ')';
    }
}
