/*
 * Draws a coach-mark overlay. When given a non-empty rectangle, it outlines that rectangle with a
 * rounded border and a pulsing glow. It then places a dark rounded panel with a wrapped title and
 * subtitle below the rectangle, or above it if the panel would run off the bottom. setTarget
 * stores the anchor and text and requests a redraw. Attaching to a window starts an endlessly
 * repeating 0→1 animator whose value drives the glow, and detaching cancels it. Each frame, onDraw
 * converts the anchor from screen to view coordinates with getLocationOnScreen, so the anchor
 * given to setTarget must be in screen coordinates.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class AnchoredPopupView extends View {

    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public final Rect anchorRect = new Rect();
    /**
     * Reused for every getLocationOnScreen call, so onDraw does not allocate an array each frame.
     */
    public final int[] anchorLocation = new int[2];

    /**
     * False after setTarget receives a null or empty rect; onDraw then draws no border or glow and
     * places the panel relative to the view's bottom.
     */
    public boolean anchored;
    public String title = "";
    public String subtitle = "";
    /**
     * Latest animator value in [0, 1]. At 0 the glow hugs the border at alpha 170; at 1 it is 14dp
     * out and fully transparent.
     */
    public float progress;
    public ValueAnimator animator;

    public AnchoredPopupView(Context context) {
        super(context);
        // Ensures the framework calls onDraw for this view.
        setWillNotDraw(false);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(dpToPx(3f));

        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setColor(0xFFFFFFFF);
        glowPaint.setStrokeWidth(dpToPx(2f));

        fillPaint.setColor(0xFF0E1013);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0x33FFFFFF);
        strokePaint.setStrokeWidth(dpToPx(1f));

        titlePaint.setColor(0xFFFFFFFF);
        titlePaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                15f,
                getResources().getDisplayMetrics()
        ));
        titlePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        subtitlePaint.setColor(0xCCFFFFFF);
        subtitlePaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                13f,
                getResources().getDisplayMetrics()
        ));
    }

    public final void setTarget(Rect anchor, String newTitle, String newSubtitle) {
        // When not anchored, anchorRect keeps its previous contents, but the anchored branch of
        // onDraw is skipped, so they are never used.
        anchored = anchor != null && !anchor.isEmpty();
        if (anchored) {
            anchorRect.set(anchor);
        }
        title = newTitle != null ? newTitle : "";
        subtitle = newSubtitle != null ? newSubtitle : "";
        invalidate();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on every attach, because onDetachedFromWindow cancels and drops
        // the previous one.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1600L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // The cast holds because the animator was created with ofFloat.
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float drawPadding = dpToPx(6f);
        float radius = dpToPx(28f);

        int[] globalLocation = anchorLocation;
        getLocationOnScreen(globalLocation);
        Rect anchor = anchorRect;
        // Kept separately because it is needed again later, when the panel flips above the anchor.
        float anchorTop = anchor.top - globalLocation[1];

        float panelTop;
        if (anchored) {
            // Anchor rect converted to view coordinates, grown by the padding
            RectF border = new RectF(
                    anchor.left - globalLocation[0] - drawPadding,
                    anchorTop - drawPadding,
                    anchor.right - globalLocation[0] + drawPadding,
                    anchor.bottom - globalLocation[1] + drawPadding
            );

            canvas.drawRoundRect(border, radius, radius, borderPaint);
            // Example: progress 0.5 puts the glow 7dp beyond the border at alpha 85. The corner
            // radius grows by the same amount, so the glow stays concentric with the border.
            float glowRange = dpToPx(14f) * progress;
            glowPaint.setAlpha((int) (170 * (1f - progress)));
            RectF glow = new RectF(
                    border.left - glowRange,
                    border.top - glowRange,
                    border.right + glowRange,
                    border.bottom + glowRange
            );
            canvas.drawRoundRect(
                    glow,
                    radius + glowRange,
                    radius + glowRange,
                    glowPaint
            );
            // Places the panel 18dp below the grown border.
            panelTop = border.bottom + dpToPx(18f);
        } else {
            // With no anchor, the panel starts 320dp above the bottom edge.
            panelTop = getHeight() - dpToPx(320f);
        }

        float horizontalMargin = dpToPx(20f);
        // The view width minus 20dp margins, capped at 330dp. For example, a 360dp-wide view gives
        // min(320, 330) = 320dp.
        float targetWidth = Math.min(
                getWidth() - horizontalMargin * 2f,
                dpToPx(330f)
        );
        int textWidth = (int) targetWidth;
        // A view 40dp wide or narrower yields a zero or negative width, so nothing more is drawn.
        if (textWidth <= 0) {
            return;
        }
        // 32dp is removed for the 16dp inner padding on each side of the text.
        StaticLayout titleLayout = buildLayout(title, titlePaint, textWidth - (int) dpToPx(32f));
        StaticLayout subtitleLayout = buildLayout(subtitle, subtitlePaint, textWidth - (int) dpToPx(32f));
        // 18dp top padding + title + 6dp gap + subtitle + 18dp bottom padding; the translations
        // below use the same offsets.
        float panelHeight = dpToPx(18f)
                + titleLayout.getHeight()
                + dpToPx(6f)
                + subtitleLayout.getHeight()
                + dpToPx(18f);

        // If the panel's bottom would fall within 24dp of the view's bottom, an anchored panel
        // moves to end 18dp above the anchor's top. An unanchored panel moves so its bottom sits
        // 24dp above the view's bottom.
        if (panelTop + panelHeight > getHeight() - dpToPx(24f)) {
            panelTop = anchored
                    ? anchorTop - dpToPx(18f) - panelHeight
                    : getHeight() - dpToPx(24f) - panelHeight;
        }
        // This clamp runs after the flip, so it wins; the panel may then overlap the anchor.
        if (panelTop < dpToPx(48f)) {
            panelTop = dpToPx(48f);
        }

        // Centres the panel horizontally.
        float panelLeft = (getWidth() - textWidth) / 2f;
        RectF panel = new RectF(
                panelLeft,
                panelTop,
                panelLeft + textWidth,
                panelTop + panelHeight
        );
        // Fill first, then a 1dp translucent outline drawn on top.
        canvas.drawRoundRect(panel, dpToPx(20f), dpToPx(20f), fillPaint);
        canvas.drawRoundRect(panel, dpToPx(20f), dpToPx(20f), strokePaint);

        canvas.save();
        // Moves the origin to the inner padding. The second translate then steps down by the
        // title's height plus the 6dp gap, matching panelHeight.
        canvas.translate(panelLeft + dpToPx(16f), panelTop + dpToPx(18f));
        titleLayout.draw(canvas);
        canvas.translate(0f, titleLayout.getHeight() + dpToPx(6f));
        subtitleLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * The width is clamped to at least 1px, so a too-narrow panel still builds a layout. Text must
     * be non-null, which setTarget ensures by replacing null with an empty string.
     */
    public final StaticLayout buildLayout(String text, TextPaint paint, int width) {
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                text,
                0,
                text.length(),
                paint,
                Math.max(1, width)
        );
        builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        // Adds 2dp between lines and drops font padding; the resulting height feeds panelHeight.
        return builder.setLineSpacing(dpToPx(2f), 1f).setIncludePad(false).build();
    }

    /**
     * Converts density-independent pixels to pixels using the current display metrics.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }
}
