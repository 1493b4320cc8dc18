/*
 * Immutable value recording where one Paragraph sits inside a larger text: its character range,
 * its line range and its vertical span from top to bottom. Equality, hashing and toString cover
 * all seven fields, and toRelativeIndex turns an offset in the whole text into one local to this
 * paragraph.
 */
package unnamed;

import androidx.compose.ui.text.Paragraph;

public final class ParagraphInfo {
    public final float bottom;
    public final int endIndex;
    public final int endLineIndex;
    public final Paragraph paragraph;
    public final int startIndex;
    public final int startLineIndex;
    public final float top;

    public ParagraphInfo(Paragraph paragraph, int startIndex, int endIndex, int startLineIndex, int endLineIndex, float top, float bottom) {
        this.paragraph = paragraph;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startLineIndex = startLineIndex;
        this.endLineIndex = endLineIndex;
        this.top = top;
        this.bottom = bottom;
    }

    public final int toRelativeIndex(int index) {
        // The index is bounded to startIndex..endIndex before the subtraction, so the result lies
        // in 0..length. For example, with start 10 and end 20, index 15 gives 5, index 25 gives 10
        // and index 3 gives 0.
        int clamped = ImageUtils.clamp(index, this.startIndex, this.endIndex);
        return clamped - this.startIndex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ParagraphInfo)) {
                return false;
            }
            ParagraphInfo other = (ParagraphInfo) obj;
            // The paragraph is compared by reference, not by its own equals. Float.compare treats
            // NaN as equal to itself and tells 0.0 apart from -0.0.
            return this.paragraph == other.paragraph
                    && this.startIndex == other.startIndex
                    && this.endIndex == other.endIndex
                    && this.startLineIndex == other.startLineIndex
                    && this.endLineIndex == other.endLineIndex
                    && Float.compare(this.top, other.top) == 0
                    && Float.compare(this.bottom, other.bottom) == 0;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the paragraph hash and each field in with factor 31 and adds bottom's hash last.
        // Equal instances share one paragraph reference, so they hash alike.
        return Float.hashCode(this.bottom) + WidgetUtils.mixFloat(StringFormatter.mixInt(this.endLineIndex, StringFormatter.mixInt(this.startLineIndex, StringFormatter.mixInt(this.endIndex, StringFormatter.mixInt(this.startIndex, this.paragraph.hashCode() * 31, 31), 31), 31), 31), this.top, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ParagraphInfo(paragraph=");
        sb.append(this.paragraph);
        sb.append(", startIndex=");
        sb.append(this.startIndex);
        sb.append(", endIndex=");
        sb.append(this.endIndex);
        sb.append(", startLineIndex=");
        sb.append(this.startLineIndex);
        sb.append(", endLineIndex=");
        sb.append(this.endLineIndex);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", bottom=");
        return WidgetHelpers.appendFloatAndChar(sb, this.bottom, ')');
    }
}
