/*
 * Leading-margin span that reserves no margin. When the final line of an ellipsized layout is
 * drawn, it moves the canvas right by the sum of the left and right ellipsis paddings from
 * Compose's indentation helpers.
 */
package unnamed;

import androidx.compose.ui.text.android.style.IndentationFixSpan_androidKt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public final class EllipsisMarginSpan implements LeadingMarginSpan {
    // Shifts the canvas horizontally when the last line of the layout is ellipsized.
    @Override
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        int line;
        // Only the layout's last line is handled, and a null layout or paint leaves the canvas
        // untouched.
        if (layout != null && paint != null && (line = layout.getLineForOffset(start)) == layout.getLineCount() - 1) {
            ThreadLocal threadLocal = LayoutCache.threadLocal;
            if (layout.getEllipsisCount(line) > 0) {
                float offset = IndentationFixSpan_androidKt.getEllipsizedLeftPadding(layout, line, paint);
                float shift = IndentationFixSpan_androidKt.getEllipsizedRightPadding(layout, line, paint) + offset;
                // A zero total skips the translate. Lines without ellipsis never reach it.
                if (shift == 0.0F) {
                    return;
                }
                canvas.getClass();
                canvas.translate(shift, 0.0F);
            }
        }
    }

    @Override
    public final int getLeadingMargin(boolean first) {
        // Zero keeps text placement unchanged, so only the drawing is shifted.
        return 0;
    }
}
