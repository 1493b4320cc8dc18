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

import kotlin.jvm.internal.Intrinsics;

/**
 * The character-level part of a text style (Compose SpanStyle): colors as packed Compose colors,
 * sizes as packed text units, null or unspecified for what the style leaves to its parent.
 */
public final class SpanStyle {
    /** The foreground of an unspecified color (TextForegroundStyle.Unspecified). */
    public static final ComposeTextForegroundStyle UNSPECIFIED_FOREGROUND = new ComposeTextForegroundStyle() {
        @Override
        public long b() {
            return ColorValues.UNSPECIFIED;
        }

        @Override
        public ForegroundBrush n() {
            return null;
        }

        @Override
        public float q() {
            return Float.NaN;
        }

        @Override
        public String toString() {
            return "Unspecified";
        }
    };

    public final ComposeTextForegroundStyle foreground;
    public final long fontSize;
    public final FontWeight fontWeight;
    public final FontStyle fontStyle;
    public final FontSynthesis fontSynthesis;
    public final FontFamily fontFamily;
    public final String fontFeatureSettings;
    public final long letterSpacing;
    public final BaselineShift baselineShift;
    public final TextGeometricTransform textGeometricTransform;
    public final LocaleList localeList;
    public final long background;
    public final TextDecoration textDecoration;
    public final Shadow shadow;
    public final ArrayUtils drawStyle;

    public SpanStyle(long color, long fontSize, FontWeight fontWeight, FontStyle fontStyle, FontSynthesis fontSynthesis, FontFamily fontFamily, String fontFeatureSettings, long letterSpacing, BaselineShift baselineShift, TextGeometricTransform textGeometricTransform, LocaleList localeList, long background, TextDecoration textDecoration, Shadow shadow) {
        this(color != ColorValues.UNSPECIFIED ? new TextColorStyle(color) : UNSPECIFIED_FOREGROUND, fontSize, fontWeight, fontStyle, fontSynthesis, fontFamily, fontFeatureSettings, letterSpacing, baselineShift, textGeometricTransform, localeList, background, textDecoration, shadow, null);
    }

    public SpanStyle(ComposeTextForegroundStyle foreground, long fontSize, FontWeight fontWeight, FontStyle fontStyle, FontSynthesis fontSynthesis, FontFamily fontFamily, String fontFeatureSettings, long letterSpacing, BaselineShift baselineShift, TextGeometricTransform textGeometricTransform, LocaleList localeList, long background, TextDecoration textDecoration, Shadow shadow, ArrayUtils drawStyle) {
        this.foreground = foreground;
        this.fontSize = fontSize;
        this.fontWeight = fontWeight;
        this.fontStyle = fontStyle;
        this.fontSynthesis = fontSynthesis;
        this.fontFamily = fontFamily;
        this.fontFeatureSettings = fontFeatureSettings;
        this.letterSpacing = letterSpacing;
        this.baselineShift = baselineShift;
        this.textGeometricTransform = textGeometricTransform;
        this.localeList = localeList;
        this.background = background;
        this.textDecoration = textDecoration;
        this.shadow = shadow;
        this.drawStyle = drawStyle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SpanStyle)) {
            return false;
        }
        SpanStyle o = (SpanStyle) other;
        return foreground.b() == o.foreground.b() && Intrinsics.areEqual(foreground.n(), o.foreground.n())
                && Float.compare(foreground.q(), o.foreground.q()) == 0 && fontSize == o.fontSize
                && Intrinsics.areEqual(fontWeight, o.fontWeight) && Intrinsics.areEqual(fontStyle, o.fontStyle)
                && Intrinsics.areEqual(fontSynthesis, o.fontSynthesis) && Intrinsics.areEqual(fontFamily, o.fontFamily)
                && Intrinsics.areEqual(fontFeatureSettings, o.fontFeatureSettings) && letterSpacing == o.letterSpacing
                && Intrinsics.areEqual(baselineShift, o.baselineShift) && Intrinsics.areEqual(textGeometricTransform, o.textGeometricTransform)
                && Intrinsics.areEqual(localeList, o.localeList) && background == o.background
                && Intrinsics.areEqual(textDecoration, o.textDecoration) && Intrinsics.areEqual(shadow, o.shadow)
                && Intrinsics.areEqual(drawStyle, o.drawStyle);
    }

    @Override
    public int hashCode() {
        Object[] parts = {foreground.b(), foreground.n(), foreground.q(), fontSize, fontWeight, fontStyle, fontSynthesis, fontFamily, fontFeatureSettings, letterSpacing, baselineShift, textGeometricTransform, localeList, background, textDecoration, shadow, drawStyle};
        return java.util.Arrays.hashCode(parts);
    }
}
