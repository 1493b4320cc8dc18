/*
 * Immutable text style pairing a SpanStyle, the character-level settings such as color, size and
 * weight, with a ParagraphStyle and an optional PlatformTextStyle. The mask constructor builds one
 * from color, size and weight alone. withColor returns a copy with a new color, or the original
 * object when merging changed nothing. equals, hashCode and toString each cover all three parts.
 */
package unnamed;

import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.PlatformTextStyle;
import kotlin.jvm.internal.Intrinsics;

public final class TextStyle {
    public final SpanStyle spanStyle;
    public final ParagraphStyle paragraphStyle;
    public final PlatformTextStyle platformStyle;

    static {
        // 16777215 is 0xFFFFFF, so bits 1, 2 and 4 are set and color, size and weight all become
        // unspecified or null.
        new TextStyle(0L, 0L, null, 16777215);
    }

    /**
     * Each set bit of mask discards its argument: bit 1 the color, bit 2 the font size, bit 4 the
     * weight; e.g. mask 6 keeps only the color. Every other span and paragraph setting starts
     * unspecified, zero or null.
     */
    public TextStyle(long color, long fontSize, FontWeight fontWeight, int mask) {
        this(new SpanStyle((mask & 1) != 0 ? ColorValues.UNSPECIFIED : color, (mask & 2) != 0 ? TextUnits.UNSPECIFIED : fontSize, (mask & 4) != 0 ? null : fontWeight, null, null, null, null, TextUnits.UNSPECIFIED, null, null, null, ColorValues.UNSPECIFIED, null, null), new ParagraphStyle(0, 0, TextUnits.UNSPECIFIED, null, null, null, 0, 0, null), null);
    }

    public TextStyle(SpanStyle spanStyle, ParagraphStyle paragraphStyle) {
        // A platform style is built only when the paragraph carries one, wrapping that paragraph
        // part with a null span part.
        this(spanStyle, paragraphStyle, (paragraphStyle.platformStyle == null ? null : new PlatformTextStyle(null, paragraphStyle.platformStyle)));
    }

    public TextStyle(SpanStyle spanStyle, ParagraphStyle paragraphStyle, PlatformTextStyle platformStyle) {
        this.spanStyle = spanStyle;
        this.paragraphStyle = paragraphStyle;
        this.platformStyle = platformStyle;
    }

    public static TextStyle withColor(TextStyle style, long color) {
        long unspecifiedUnit = TextUnits.UNSPECIFIED;
        long unspecifiedColor = ColorValues.UNSPECIFIED;
        SpanStyle spanStyle = SpanStyleMerger.merge(style.spanStyle, color, null, Float.NaN, unspecifiedUnit, null, null, null, null, null, unspecifiedUnit, null, null, null, unspecifiedColor, null, null, null);
        ParagraphStyle paragraphStyle = StyleMerger.copyWithOverrides(style.paragraphStyle, 0, 0, unspecifiedUnit, null, null, null, 0, 0, null);
        // Identity check: when both merges hand back their inputs, the original is returned and no
        // new object is allocated.
        if(style.spanStyle == spanStyle && style.paragraphStyle == paragraphStyle) {
            return style;
        }
        // A changed result goes through the two-argument constructor, so its platform style is
        // rebuilt from the new paragraph part.
        return new TextStyle(spanStyle, paragraphStyle);
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof TextStyle)) {
            return false;
        }
        // All three parts must match, and platformStyle counts as equal when it is null on both
        // sides.
        if(!Intrinsics.areEqual(this.spanStyle, ((TextStyle)other).spanStyle)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.paragraphStyle, ((TextStyle)other).paragraphStyle)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.platformStyle, ((TextStyle)other).platformStyle)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard combination with multiplier 31 (0x1F); a null platform style adds 0, in line
        // with equals.
        int result = (this.spanStyle.hashCode() * 0x1F + this.paragraphStyle.hashCode()) * 0x1F;
        PlatformTextStyle platform = this.platformStyle;
        return result + (platform == null ? 0 : platform.hashCode());
    }

    @Override
    public final String toString() {
        SpanStyle spanStyle = this.spanStyle;
        // Packed values such as colors and text units go through formatting helpers instead of
        // printing as raw longs.
        String s = "TextStyle(color=" + ColorValues.describe(spanStyle.foreground.b()) + ", brush=" + spanStyle.foreground.n() + ", alpha=" + spanStyle.foreground.q() + ", fontSize=" + TextUnits.format(spanStyle.fontSize) + ", fontWeight=" + spanStyle.fontWeight + ", fontStyle=" + spanStyle.fontStyle + ", fontSynthesis=" + spanStyle.fontSynthesis + ", fontFamily=" + spanStyle.fontFamily + ", fontFeatureSettings=" + spanStyle.fontFeatureSettings + ", letterSpacing=" + TextUnits.format(spanStyle.letterSpacing) + ", baselineShift=" + spanStyle.baselineShift + ", textGeometricTransform=" + spanStyle.textGeometricTransform + ", localeList=" + spanStyle.localeList + ", background=" + ColorValues.describe(spanStyle.background) + ", textDecoration=" + spanStyle.textDecoration + ", shadow=" + spanStyle.shadow + ", drawStyle=" + spanStyle.drawStyle;
        ParagraphStyle paragraphStyle = this.paragraphStyle;
        // The paragraph fields and platformStyle are appended to the span fields, giving one line
        // that lists every setting.
        return s + ", textAlign=" + TextAligns.describe(paragraphStyle.textAlign) + ", textDirection=" + TextDirections.describe(paragraphStyle.textDirection) + ", lineHeight=" + TextUnits.format(paragraphStyle.lineHeight) + ", textIndent=" + paragraphStyle.textIndent + ", platformStyle=" + this.platformStyle + ", lineHeightStyle=" + paragraphStyle.lineHeightStyle + ", lineBreak=" + LineBreaks.describe(paragraphStyle.lineBreak) + ", hyphens=" + HyphenModes.describe(paragraphStyle.hyphens) + ", textMotion=" + paragraphStyle.textMotion + ")";
    }
}
