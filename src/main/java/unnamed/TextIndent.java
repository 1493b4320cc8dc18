/*
 * Value type for paragraph indentation. firstLine and restLine are packed text-unit longs,
 * compared with TextUnits.isEqual and printed through TextUnits.format.
 */
package unnamed;

import androidx.compose.ui.unit.TextUnitKt;

public final class TextIndent {
    public final long firstLine;
    public final long restLine;

    /**
     * Shared zero indent, with 0 sp for both the first line and the rest.
     */
    public static final TextIndent ZERO = new TextIndent(TextUnitKt.getSp(0), TextUnitKt.getSp(0));

    public TextIndent(long firstLine, long restLine) {
        this.firstLine = firstLine;
        this.restLine = restLine;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TextIndent)) return false;
        TextIndent that = (TextIndent) other;
        if (!TextUnits.isEqual(this.firstLine, that.firstLine)) return false;
        if (!TextUnits.isEqual(this.restLine, that.restLine)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        UnitType[] numberToUnpack = TextUnits.types;
        // Standard 31-multiplier combine: hash = 31 * hash(firstLine) + hash(restLine), so
        // swapping the two values usually changes the hash.
        return Long.hashCode(this.restLine) + (Long.hashCode(this.firstLine) * 31);
    }

    @Override
    public final String toString() {
        return "TextIndent(firstLine=" + TextUnits.format(this.firstLine) + ", restLine=" + TextUnits.format(this.restLine) + ")";
    }
}
