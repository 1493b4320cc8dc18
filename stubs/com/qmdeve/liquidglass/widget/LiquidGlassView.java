/*
 * Stand-in for the LiquidGlassView of the third-party "liquidglass" view library, which the
 * project cannot fetch. Written from what this app calls on it, not from the library. It holds one
 * RoundedFrameLayout (the app's own glass container, field k), which renders the source view group
 * (field l) through LiquidGlassRenderer2 on API 33 and above, and passes the glass settings to it.
 * Touch options: a press effect, an elastic press and dragging the pane around.
 */
package com.qmdeve.liquidglass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.Config;
import unnamed.RoundedFrameLayout;

public class LiquidGlassView extends FrameLayout {
    /** The glass container, always the first child. */
    public RoundedFrameLayout k;
    /** The view group seen through the glass, or null until one is set. */
    public ViewGroup l;

    private final Config config = new Config();
    private boolean draggable;
    private boolean elastic;
    private boolean touchEffect;
    private float lastRawX;
    private float lastRawY;

    public LiquidGlassView(Context context) {
        this(context, null);
    }

    public LiquidGlassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiquidGlassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        k = new RoundedFrameLayout(context, config);
        addView(k, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Points the container at the source view group, once one is set. */
    public static void a(LiquidGlassView view) {
        if (view.l != null && view.k != null) {
            view.k.setBlurTarget(view.l);
        }
    }

    public void setCornerRadius(float px) {
        config.cornerRadius = px;
        settingsChanged();
    }

    public void setRefractionHeight(float px) {
        config.refractionHeight = px;
        settingsChanged();
    }

    public void setRefractionOffset(float px) {
        config.refractionAmount = px;
        settingsChanged();
    }

    public void setBlurRadius(float radius) {
        config.blurRadius = radius;
        settingsChanged();
    }

    public void setDispersion(float dispersion) {
        config.chromaticAberration = dispersion;
        settingsChanged();
    }

    public void setDraggableEnabled(boolean enabled) {
        draggable = enabled;
    }

    public void setElasticEnabled(boolean enabled) {
        elastic = enabled;
    }

    public void setTouchEffectEnabled(boolean enabled) {
        touchEffect = enabled;
    }

    private void settingsChanged() {
        if (k == null) return;
        k.applyOutline();
        if (k.blurNode != null) {
            k.blurNode.applySettings();
        }
        k.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        config.width = w;
        config.height = h;
        settingsChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                if (touchEffect || elastic) {
                    float scale = elastic ? 1.06f : 0.96f;
                    animate().scaleX(scale).scaleY(scale).setDuration(120).start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggable) {
                    setTranslationX(getTranslationX() + event.getRawX() - lastRawX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchEffect || elastic) {
                    animate().scaleX(1f).scaleY(1f).setDuration(160).start();
                }
                break;
            default:
                break;
        }
        // A draggable pane keeps the gesture; otherwise clicks work as usual.
        return super.onTouchEvent(event) || draggable;
    }
}
