package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Spans of Compose text that R8 merged into one class, told apart by kind: kind 1 sets the text's
 * typeface (Compose's TypefaceSpan), for measuring and drawing alike.
 */
public final class CustomSpan extends MetricAffectingSpan {
    public final int kind;
    public final Object value;

    public CustomSpan(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (kind == 1) {
            paint.setTypeface((Typeface) value);
        }
    }
}
