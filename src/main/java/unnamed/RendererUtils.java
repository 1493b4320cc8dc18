package unnamed;

import androidx.compose.ui.text.ParagraphStyle;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.SpanStyle;
import androidx.compose.ui.text.TextLinkStyles;
import androidx.compose.ui.text.UrlAnnotation;
import androidx.compose.ui.text.VerbatimTtsAnnotation;

import kotlin.jvm.functions.Function2;

/**
 * How an annotated string and its styles are saved as plain values (Compose ui-text's Savers.kt,
 * as the app's build names it): each saver is a function of the saver scope and the value that
 * gives the value's saved form. Most are kinds of CombinerFunction; the span, paragraph and link
 * styles go through ui-text's own savers.
 */
public final class RendererUtils {
    public static final Function2 ANNOTATION_LIST_ENCODER = new CombinerFunction(17);
    /** CombinerFunction's default branch (any kind it does not list) saves a range. */
    public static final Function2 ANNOTATION_RANGE_ENCODER = new CombinerFunction(29);
    public static final Function2 LINK_ENCODER = new CombinerFunction(15);
    public static final Function2 CLICKABLE_ENCODER = new CombinerFunction(26);
    public static final Function2 TEXT_UNIT_ENCODER = new CombinerFunction(25);
    public static final Function2 TEXT_UNIT_TYPE_ENCODER = new CombinerFunction(27);
    public static final Function2 OFFSET_ENCODER = new CombinerFunction(28);

    /** A color (ColorValue) saves as its packed value, or false when unspecified. */
    public static final Function2 COLOR_ENCODER = (scope, value) -> {
        long packed = ((ColorValue) value).packed;
        return packed == 16L ? Boolean.FALSE : (Object) Long.valueOf(packed);
    };

    public static final Function2 VERBATIM_TTS_ENCODER = (scope, value) -> ((VerbatimTtsAnnotation) value).getVerbatim();

    public static final Function2 URL_ENCODER = (scope, value) -> ((UrlAnnotation) value).getUrl();

    public static final Function2 SPAN_STYLE_ENCODER = (scope, value) -> SaversKt.getSpanStyleSaver().save((AbstractRenderer) scope, (SpanStyle) value);

    public static final Function2 PARAGRAPH_STYLE_ENCODER = (scope, value) -> SaversKt.getParagraphStyleSaver().save((AbstractRenderer) scope, (ParagraphStyle) value);

    public static final Function2 LINK_STYLES_ENCODER = (scope, value) -> SaversKt.getTextLinkStylesSaver().save((AbstractRenderer) scope, (TextLinkStyles) value);

    private RendererUtils() {
    }

    /** The saved form of value by saver in scope; false for null. */
    public static Object encode(Object value, Function2 saver, AbstractRenderer scope) {
        if (value == null) {
            return Boolean.FALSE;
        }
        Object saved = saver.invoke(scope, value);
        return saved != null ? saved : Boolean.FALSE;
    }
}
