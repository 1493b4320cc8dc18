/*
 * Immutable value that holds one paragraph's layout attributes and can merge another style over
 * itself. The constructor validates the line height, and merge hands field overriding to
 * StyleMerger. equals, hashCode and toString each cover all nine fields, so two styles compare
 * equal only when every attribute matches.
 */
package unnamed;

import androidx.compose.ui.text.AnnotatedString.Annotation;
import androidx.compose.ui.text.PlatformParagraphStyle;
import androidx.compose.ui.text.style.LineHeightStyle;
import androidx.compose.ui.text.style.TextMotion;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable value. lineHeight is a packed text unit, and TextUnits.UNSPECIFIED means no line
 * height was set.
 */
public final class ParagraphStyle implements Annotation {
    public final int hyphens;
    public final long lineHeight;
    public final LineHeightStyle lineHeightStyle;
    public final int lineBreak;
    public final PlatformParagraphStyle platformStyle;
    public final int textAlign;
    public final int textDirection;
    public final TextIndent textIndent;
    public final TextMotion textMotion;

    public ParagraphStyle(int textAlign, int textDirection, long lineHeight, TextIndent textIndent, PlatformParagraphStyle platformStyle, LineHeightStyle lineHeightStyle, int lineBreak, int hyphens, TextMotion textMotion) {
        this.textAlign = textAlign;
        this.textDirection = textDirection;
        this.lineHeight = lineHeight;
        this.textIndent = textIndent;
        this.platformStyle = platformStyle;
        this.lineHeightStyle = lineHeightStyle;
        this.lineBreak = lineBreak;
        this.hyphens = hyphens;
        this.textMotion = textMotion;
        // The UNSPECIFIED sentinel skips this check. Otherwise the test !(value >= 0) rejects both
        // negative values and NaN, because any comparison with NaN is false. For example, a value
        // of -1.5 fails with the message "lineHeight can't be negative (-1.5)".
        if (!TextUnits.isEqual(lineHeight, TextUnits.UNSPECIFIED) && !(TextUnits.value(lineHeight) >= 0.0f)) {
            ArgumentChecks.fail("lineHeight can't be negative (" + TextUnits.value(lineHeight) + ")");
        }
    }

    public final ParagraphStyle merge(ParagraphStyle paragraphStyle) {
        // A null argument returns this same instance unchanged.
        if (paragraphStyle == null) {
            return this;
        }
        // Every field of the argument is passed along. Which of them override this style's values
        // is decided inside StyleMerger.copyWithOverrides, not here.
        return StyleMerger.copyWithOverrides(this, paragraphStyle.textAlign, paragraphStyle.textDirection, paragraphStyle.lineHeight, paragraphStyle.textIndent, paragraphStyle.platformStyle, paragraphStyle.lineHeightStyle, paragraphStyle.lineBreak, paragraphStyle.hyphens, paragraphStyle.textMotion);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParagraphStyle)) {
            return false;
        }
        ParagraphStyle paragraphStyle = (ParagraphStyle) other;
        // lineHeight is compared with TextUnits.isEqual rather than ==. The nullable object fields
        // use Intrinsics.areEqual, which is null-safe and counts two nulls as equal.
        return this.textAlign == paragraphStyle.textAlign && this.textDirection == paragraphStyle.textDirection && TextUnits.isEqual(this.lineHeight, paragraphStyle.lineHeight) && Intrinsics.areEqual(this.textIndent, paragraphStyle.textIndent) && Intrinsics.areEqual(this.platformStyle, paragraphStyle.platformStyle) && Intrinsics.areEqual(this.lineHeightStyle, paragraphStyle.lineHeightStyle) && this.lineBreak == paragraphStyle.lineBreak && this.hyphens == paragraphStyle.hyphens && Intrinsics.areEqual(this.textMotion, paragraphStyle.textMotion);
    }

    @Override
    public final int hashCode() {
        // Builds the usual polynomial hash with multiplier 31, one field at a time in the same
        // order as equals; null object fields contribute 0.
        int result = Integer.hashCode(this.textAlign) * 31;
        int directionHash = StringFormatter.combineHash(this.textDirection, result, 31);
        UnitType[] units = TextUnits.types;
        int lineHeightHash = WidgetHelpers.hashWithLong(directionHash, this.lineHeight, 31);
        TextIndent textIndent = this.textIndent;
        int indentHash = (lineHeightHash + (textIndent != null ? textIndent.hashCode() : 0)) * 31;
        PlatformParagraphStyle platformStyle = this.platformStyle;
        int platformHash = (indentHash + (platformStyle != null ? platformStyle.hashCode() : 0)) * 31;
        LineHeightStyle lineHeightStyle = this.lineHeightStyle;
        int lineHeightStyleHash = (platformHash + (lineHeightStyle != null ? lineHeightStyle.hashCode() : 0)) * 31;
        int lineBreakHash = StringFormatter.combineHash(this.lineBreak, lineHeightStyleHash, 31);
        int hyphensHash = StringFormatter.combineHash(this.hyphens, lineBreakHash, 31);
        TextMotion textMotion = this.textMotion;
        // The last field is added with no trailing multiply, which ends the chain.
        return hyphensHash + (textMotion != null ? textMotion.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The int-coded fields are shown through their describe helpers, and lineHeight through
        // TextUnits.format, instead of as raw numbers.
        return "ParagraphStyle(textAlign=" + TextAligns.describe(this.textAlign) + ", textDirection=" + TextDirections.describe(this.textDirection) + ", lineHeight=" + TextUnits.format(this.lineHeight) + ", textIndent=" + this.textIndent + ", platformStyle=" + this.platformStyle + ", lineHeightStyle=" + this.lineHeightStyle + ", lineBreak=" + LineBreaks.describe(this.lineBreak) + ", hyphens=" + HyphenModes.describe(this.hyphens) + ", textMotion=" + this.textMotion + ')';
    }
}
