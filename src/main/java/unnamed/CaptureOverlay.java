package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * A tutorial overlay over a whole window: the window is dimmed except for a circle around the
 * target, with a title and a description next to it. A tap inside the target circle
 * (dismissRadius around the bounds' centre) goes to the listener's onDismissTarget; a tap inside
 * the text area (activateRadius around centerPoint) to onActivateTarget; a tap anywhere else
 * closes the overlay when keepAfterRelease (the highlight's cancelable) is set. Taps count only
 * while the overlay is active. Closing removes it and tells the listener's release once.
 */
@SuppressLint("ViewConstructor")
public final class CaptureOverlay extends View {
    public final TutorialHighlight highlight;
    public final Rect bounds;
    public final DatabaseQueries dragListener;
    /** The same listener as dragListener, as the long-press handler names it. */
    public final DatabaseQueries queries;
    public int[] centerPoint;
    public boolean active = true;
    public float touchX;
    public float touchY;
    public int dismissRadius;
    public int activateRadius;
    public boolean keepAfterRelease;

    private final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout titleLayout;
    private StaticLayout descriptionLayout;
    private int textLeft;
    private int textTop;
    private float pulse;
    private ValueAnimator pulseAnimator;
    private boolean released;

    public CaptureOverlay(Context context, TutorialHighlight highlight, DatabaseQueries listener) {
        super(context);
        this.highlight = highlight;
        this.bounds = new Rect(highlight.bounds);
        this.dragListener = listener;
        this.queries = listener;
        this.keepAfterRelease = highlight.closesOnOutsideTap();
        float density = context.getResources().getDisplayMetrics().density;
        int fitted = (int) (Math.hypot(bounds.width(), bounds.height()) / 2) + (int) (8 * density);
        this.dismissRadius = highlight.radius > 0 ? Math.max((int) (highlight.radius * density), fitted / 2) : fitted;

        int backdrop = color(highlight.backdropColorRes(), Color.BLACK);
        backdropPaint.setColor(backdrop);
        backdropPaint.setAlpha((int) (255 * highlight.backdropAlphaValue()));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(color(highlight.highlightColor, Color.WHITE));
        titlePaint.setColor(color(highlight.titleColor, Color.WHITE));
        titlePaint.setTextSize(sp(highlight.titleSize));
        titlePaint.setFakeBoldText(true);
        descriptionPaint.setColor(color(highlight.descriptionColorRes(), Color.WHITE));
        descriptionPaint.setTextSize(sp(highlight.descriptionSizeSp()));
        if (highlight.drawShadow) {
            titlePaint.setShadowLayer(4 * density, 0, 2 * density, 0x80000000);
            descriptionPaint.setShadowLayer(4 * density, 0, 2 * density, 0x80000000);
        }
        // Drawn into its own layer, so the CLEAR circle cuts through the backdrop only.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setClickable(true);
        setLongClickable(true);
        setOnClickListener(new ViewClickDispatcher2(23, this));
        setOnLongClickListener(new SelectionLongClickListener(this));
    }

    /** Shows the overlay over the activity's window. */
    public static CaptureOverlay show(Activity activity, TutorialHighlight highlight, DatabaseQueries listener) {
        return attach(activity, activity.getWindow(), highlight, listener);
    }

    /** Shows the overlay over a dialog's window. */
    public static CaptureOverlay showFor(Dialog dialog, TutorialHighlight highlight, DatabaseQueries listener) {
        return attach(dialog.getContext(), dialog.getWindow(), highlight, listener);
    }

    private static CaptureOverlay attach(Context context, Window window, TutorialHighlight highlight, DatabaseQueries listener) {
        CaptureOverlay overlay = new CaptureOverlay(context, highlight, listener);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    public static int distanceBetween(int x1, int y1, int x2, int y2) {
        return (int) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Whether taps count; an overlay can be shown inactive and activated later. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Closes the overlay; tapped tells whether the target was tapped (see {@link #dismiss}). */
    public void setHandled(boolean tapped) {
        dismiss(tapped);
    }

    /** Hiding the overlay closes it. */
    public void setOverlayShown(boolean shown) {
        if (!shown) {
            dismiss(false);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Removes the overlay and tells the listener, once; the target was tapped or the overlay was
     * cancelled.
     */
    public void dismiss(boolean tappedTarget) {
        active = false;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (!released) {
            released = true;
            if (dragListener != null) {
                dragListener.release(this);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (highlight.pulsing) {
            pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
            pulseAnimator.setDuration(1000L);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.addUpdateListener(animation -> {
                pulse = (float) animation.getAnimatedValue();
                invalidate();
            });
            pulseAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (24 * density);
        int textWidth = Math.max(1, w - 2 * margin);
        String title = highlight.title == null ? "" : highlight.title;
        String description = highlight.description == null ? "" : highlight.description;
        titleLayout = StaticLayout.Builder.obtain(title, 0, title.length(), titlePaint, textWidth).build();
        descriptionLayout = StaticLayout.Builder.obtain(description, 0, description.length(), descriptionPaint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        int textHeight = titleLayout.getHeight() + (int) (8 * density) + descriptionLayout.getHeight();
        textLeft = margin;
        // The text goes below the target when it fits there, else above it.
        int below = bounds.centerY() + dismissRadius + margin;
        textTop = below + textHeight <= h ? below : Math.max(0, bounds.centerY() - dismissRadius - margin - textHeight);
        centerPoint = new int[]{textLeft + textWidth / 2, textTop + textHeight / 2};
        activateRadius = (int) Math.hypot(textWidth / 2.0, textHeight / 2.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backdropPaint);
        float radius = dismissRadius * (1f + 0.08f * pulse);
        if (highlight.showCircle || !highlight.tintTarget) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, clearPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, ringPaint);
        } else {
            canvas.drawRect(bounds, clearPaint);
            canvas.drawRect(bounds, ringPaint);
        }
        if (titleLayout != null) {
            canvas.save();
            canvas.translate(textLeft, textTop);
            titleLayout.draw(canvas);
            canvas.translate(0, titleLayout.getHeight() + 8 * getResources().getDisplayMetrics().density);
            descriptionLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    private int color(int res, int fallback) {
        return res != 0 ? ContextCompat.getColor(getContext(), res) : fallback;
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }
}
