package unnamed;

/**
 * The indents of a paragraph (Compose's TextIndent): of its first line and of the other lines,
 * each a text unit packed in a long (TextUnitValue).
 */
public final class IndentSpec {
    public final long firstLine;
    public final long restLine;

    public IndentSpec(long firstLine, long restLine) {
        this.firstLine = firstLine;
        this.restLine = restLine;
    }
}
