package unnamed;

import androidx.compose.ui.graphics.Shadow;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontSynthesis;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.intl.LocaleList;
import androidx.compose.ui.text.style.BaselineShift;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.text.style.TextGeometricTransform;

/**
 * Merges overrides into a SpanStyle (Compose SpanStyle.fastMerge): an argument that is null,
 * NaN or unspecified keeps the style's own value.
 */
public final class SpanStyleMerger {
    private SpanStyleMerger() {}

    /**
     * style itself when no argument changes anything, so callers can tell by identity; otherwise a
     * new style with the arguments that are set. A brush foreground (brush with its alpha) has no
     * style class here; callers pass none.
     */
    public static SpanStyle merge(SpanStyle style, long color, ForegroundBrush brush, float alpha, long fontSize, FontWeight fontWeight, FontStyle fontStyle, FontSynthesis fontSynthesis, FontFamily fontFamily, String fontFeatureSettings, long letterSpacing, BaselineShift baselineShift, TextGeometricTransform textGeometricTransform, LocaleList localeList, long background, TextDecoration textDecoration, Shadow shadow, ArrayUtils drawStyle) {
        if (brush != null) {
            throw new UnsupportedOperationException("brush foreground");
        }
        boolean colorSet = color != ColorValues.UNSPECIFIED && color != style.foreground.b();
        boolean sizeSet = (fontSize & 1095216660480L) != 0 && fontSize != style.fontSize;
        boolean spacingSet = (letterSpacing & 1095216660480L) != 0 && letterSpacing != style.letterSpacing;
        boolean backgroundSet = background != ColorValues.UNSPECIFIED && background != style.background;
        if (!colorSet && !sizeSet && fontWeight == null && fontStyle == null && fontSynthesis == null
                && fontFamily == null && fontFeatureSettings == null && !spacingSet && baselineShift == null
                && textGeometricTransform == null && localeList == null && !backgroundSet && textDecoration == null
                && shadow == null && drawStyle == null) {
            return style;
        }
        return new SpanStyle(colorSet ? new TextColorStyle(color) : style.foreground,
                sizeSet ? fontSize : style.fontSize,
                fontWeight != null ? fontWeight : style.fontWeight,
                fontStyle != null ? fontStyle : style.fontStyle,
                fontSynthesis != null ? fontSynthesis : style.fontSynthesis,
                fontFamily != null ? fontFamily : style.fontFamily,
                fontFeatureSettings != null ? fontFeatureSettings : style.fontFeatureSettings,
                spacingSet ? letterSpacing : style.letterSpacing,
                baselineShift != null ? baselineShift : style.baselineShift,
                textGeometricTransform != null ? textGeometricTransform : style.textGeometricTransform,
                localeList != null ? localeList : style.localeList,
                backgroundSet ? background : style.background,
                textDecoration != null ? textDecoration : style.textDecoration,
                shadow != null ? shadow : style.shadow,
                drawStyle != null ? drawStyle : style.drawStyle);
    }
}
