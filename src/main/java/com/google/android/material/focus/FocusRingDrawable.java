package com.google.android.material.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.util.StateSet;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearancePathProvider;
import com.renroza.liquidglass.widgets.R;

import unnamed.FocusRingState;
import unnamed.ThemeAttributes;

/**
 * Material's focus ring (FocusRingDrawable of a newer Material than the build's 1.13.0, under the
 * names the app's files use): it wraps a drawable and, while the state matches the ring's state
 * set (y.x, focused unless set), strokes the ring's shape (a rectangle without one) inset by
 * y.insetTop from its bounds, in the theme's colorSecondary. The theme turns rings on with
 * focusRingsEnabled.
 */
public class FocusRingDrawable extends DrawableWrapper {
    /** What a ring wraps when it has nothing to wrap: a transparent drawable. */
    public static final ColorDrawable z = new ColorDrawable(Color.TRANSPARENT);

    public final FocusRingState y = new FocusRingState();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final Path ringPath = new Path();
    private boolean showing;

    public FocusRingDrawable(Context context, Drawable drawable) {
        super(drawable != null ? drawable : z);
        this.paint.setStyle(Paint.Style.STROKE);
        // Material 3's focus indicator: 3dp in the secondary color.
        this.paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        this.paint.setColor(MaterialColors.getColor(context, R.attr.colorSecondary, Color.BLACK));
    }

    /**
     * Adds a ring as the top layer of layers where the theme has focus rings on, following the
     * shape of shapeDrawable when one is given; returns the ring, or null when rings are off.
     */
    public static FocusRingDrawable f(Context context, LayerDrawable layers, MaterialShapeDrawable shapeDrawable) {
        if (!ThemeAttributes.resolveBoolean(context.getTheme(), R.attr.focusRingsEnabled, false)) {
            return null;
        }
        FocusRingDrawable ring = new FocusRingDrawable(context, null);
        if (shapeDrawable != null) {
            ring.y.shape = shapeDrawable.getShapeAppearanceModel();
        }
        layers.addLayer(ring);
        return ring;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        boolean show = StateSet.stateSetMatches(this.y.x, state);
        if (show != this.showing) {
            this.showing = show;
            invalidateSelf();
            return true;
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!this.showing) {
            return;
        }
        float inset = this.y.insetTop + this.paint.getStrokeWidth() / 2;
        this.ringBounds.set(getBounds());
        this.ringBounds.inset(inset, inset);
        if (this.y.shape == null) {
            canvas.drawRect(this.ringBounds, this.paint);
            return;
        }
        this.ringPath.rewind();
        ShapeAppearancePathProvider.getInstance().calculatePath(this.y.shape, 1f, this.ringBounds, this.ringPath);
        canvas.drawPath(this.ringPath, this.paint);
    }
}
