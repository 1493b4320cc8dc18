/*
 * Immutable value holding two ints packed in one long; equals and hashCode use only packedValue,
 * so ranges are equal exactly when their packed longs match.
 */
package unnamed;

public final class TextRange {
    public static final int c = 0;
    public static final long Zero = ComposeCompositionHelper.packRange(0, 0);

    public TextRange(long packedValue) {
        this.packedValue = packedValue;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TextRange)) {
            return false;
        }
        return this.packedValue == ((TextRange) obj).packedValue;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TextRange(");
        long packed = this.packedValue;
        // High 32 bits hold the start, low 32 bits the end
        sb.append((int) (packed >> 32));
        sb.append(", ");
        // E.g. packed (5L << 32) | 7 prints TextRange(5, 7).
        return WidgetUtils.appendAndBuild(sb, (int) (packed & 4294967295L), ')');
    }

    public final long packedValue;

}
