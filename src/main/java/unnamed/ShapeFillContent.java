/*
 * Lottie fill content that paints the union of its path contents with an animated colour and
 * opacity, plus an optional blur and an optional colour filter. The constructor creates keyframe
 * animations, registers each with the layer and listens to them, so any value change calls
 * onValueChanged and invalidates the drawable for a redraw. setContents collects the paths once.
 * getBounds and draw both rebuild the shared Path from them under the caller's matrix, so each
 * call overwrites the previous geometry. Value callbacks can later replace the colour, opacity,
 * blur or colour-filter sources.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import java.util.ArrayList;
import java.util.List;

public final class ShapeFillContent implements KeyPathElement, DrawableContent, AnimationListener {
    public final Path path = new Path();
    public final ShapePaint paint = new ShapePaint(1, 0);
    public final LottieDrawable lottieDrawable;
    public final BaseLayer layer;
    public final String name;
    /**
     * Only PathContent entries are added, which the casts in getBounds and draw depend on.
     */
    public final ArrayList contents = new ArrayList<>();
    public final ColorAnimation opacityAnimation;
    public final boolean hidden;
    public final ColorAnimation fillColorAnimation;
    public BaseKeyframeAnimation blurAnimation;
    public ColorFilterAnimation colorFilterAnimation;
    /**
     * Radius used on the previous draw, which lets draw leave the mask filter alone while the blur
     * is unchanged.
     */
    public float lastBlurRadius;

    public ShapeFillContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeFill shapeFill) {
        this.layer = layer;
        this.name = shapeFill.name;
        AnimatableProperty opacity = shapeFill.opacity;
        AnimatableProperty color = shapeFill.color;
        this.hidden = shapeFill.hidden;
        this.lottieDrawable = lottieDrawable;
        // A blur animation exists only when the layer has a blur effect at construction, unless a
        // later BLUR_RADIUS callback creates one.
        if (layer.getBlurEffect() != null) {
            BaseKeyframeAnimation blur = layer.getBlurEffect().radius.createAnimation();
            this.blurAnimation = blur;
            blur.addUpdateListener(this);
            layer.addAnimation(this.blurAnimation);
        }
        // Without a colour property both fill animations stay null, the fill type is left unset
        // and draw paints nothing.
        if (color == null) {
            this.fillColorAnimation = null;
            this.opacityAnimation = null;
            return;
        }
        this.path.setFillType(shapeFill.fillType);
        BaseKeyframeAnimation a = color.createAnimation();
        this.fillColorAnimation = (ColorAnimation) a;
        a.addUpdateListener(this);
        layer.addAnimation(a);
        BaseKeyframeAnimation a2 = opacity.createAnimation();
        this.opacityAnimation = (ColorAnimation) a2;
        a2.addUpdateListener(this);
        layer.addAnimation(a2);
    }

    @Override
    public final void getBounds(final RectF rectF, final Matrix matrix, final boolean b) {
        this.path.reset();
        for (int i = 0; i < this.contents.size(); ++i) {
            this.path.addPath(((PathContent) this.contents.get(i)).getPath(), matrix);
        }
        this.path.computeBounds(rectF, false);
        // The bounds grow by one pixel on each side, so (10,10,50,30) becomes (9,9,51,31).
        rectF.set(rectF.left - 1.0f, rectF.top - 1.0f, rectF.right + 1.0f, rectF.bottom + 1.0f);
    }

    @Override
    public final void onValueChanged() {
        this.lottieDrawable.invalidateSelf();
    }

    @Override
    public final void setContents(final List list, final List list2) {
        int i = 0;
        while (i < list2.size()) {
            final ShapeContent content = (ShapeContent) list2.get(i);
            if (content instanceof PathContent) {
                this.contents.add((PathContent) content);
            }
            ++i;
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void resolveKeyPath(final KeyPath keyPath, int n, final ArrayList list, final KeyPath keyPath2) {
        MiscUtils.resolveKeyPath(keyPath, n, list, keyPath2, this);
    }

    @Override
    public final void addValueCallback(final ImmutableStringList immutableStringList, final Object o) {
        // property keys are matched by identity
        if (o == Integer.valueOf(1)) {
            this.fillColorAnimation.setValueCallback(immutableStringList);
            return;
        }
        if (o == Integer.valueOf(4)) {
            this.opacityAnimation.setValueCallback(immutableStringList);
            return;
        }
        final ColorFilter colorFilterKey = LottieProperty.COLOR_FILTER;
        if (o == colorFilterKey) {
            final BaseLayer layer = this.layer;
            // Any earlier filter animation is removed from the layer before its replacement is
            // added, so only one drives the paint.
            final ColorFilterAnimation colorFilterAnimation = this.colorFilterAnimation;
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }
            final ColorFilterAnimation colorFilterAnimation2 = new ColorFilterAnimation(immutableStringList, null);
            this.colorFilterAnimation = colorFilterAnimation2;
            colorFilterAnimation2.addUpdateListener(this);
            layer.addAnimation(this.colorFilterAnimation);
        } else if (o == LottieProperty.BLUR_RADIUS) {
            // An existing blur animation just takes the new callback; otherwise a callback-backed
            // animation is created, listened to and registered like the others.
            final BaseKeyframeAnimation blurAnimation = this.blurAnimation;
            if (blurAnimation != null) {
                blurAnimation.setValueCallback(immutableStringList);
                return;
            }
            final ColorFilterAnimation colorFilterAnimation3 = new ColorFilterAnimation(immutableStringList, null);
            this.blurAnimation = colorFilterAnimation3;
            colorFilterAnimation3.addUpdateListener(this);
            this.layer.addAnimation(this.blurAnimation);
        }
    }

    @Override
    public final void draw(final Canvas canvas, final Matrix matrix, final int n, final DrawContext drawContext) {
        if (this.hidden || this.fillColorAnimation == null) {
            return;
        }
        // Only the RGB bits of the animated colour are kept, and the alpha is rebuilt below from
        // opacity.
        final int intValue = this.fillColorAnimation.getIntValue(this.fillColorAnimation.keyframes.getCurrentKeyframe(), this.fillColorAnimation.getInterpolatedProgress()) & 0xFFFFFF;
        // Opacity is a percentage and n is the incoming alpha: n = 255 at 50% gives 127, so the
        // paint colour becomes 0x7F000000 | rgb.
        final float n2 = ((Integer) this.opacityAnimation.getValue()).intValue() / 100.0f;
        final int c = MiscUtils.clamp((int) (n * n2));
        final ShapePaint paint = this.paint;
        paint.setColor(c << 24 | intValue);
        final ColorFilterAnimation colorFilterAnimation = this.colorFilterAnimation;
        if (colorFilterAnimation != null) {
            paint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
        }
        final BaseKeyframeAnimation blurAnimation = this.blurAnimation;
        if (blurAnimation != null) {
            final float floatValue = (Float) blurAnimation.getValue();
            // A zero radius removes the mask filter, and a non-zero radius equal to the last draw
            // leaves the current filter in place.
            if (floatValue == 0.0f) {
                paint.setMaskFilter(null);
            } else if (floatValue != this.lastBlurRadius) {
                final BaseLayer layer = this.layer;
                final float cachedBlurRadius = layer.cachedBlurRadius;
                BlurMaskFilter filter;
                // the layer caches the last blur filter it built
                if (cachedBlurRadius == floatValue) {
                    filter = layer.cachedBlurFilter;
                } else {
                    // BlurMaskFilter gets half the animated value, so a radius of 10 builds a
                    // filter with radius 5.
                    filter = new BlurMaskFilter(floatValue / 2.0f, BlurMaskFilter.Blur.NORMAL);
                    layer.cachedBlurFilter = filter;
                    layer.cachedBlurRadius = floatValue;
                }
                paint.setMaskFilter(filter);
            }
            this.lastBlurRadius = floatValue;
        }
        // The shadow alpha uses opacity alone and not the incoming alpha: 50% gives 127 whatever n
        // is.
        if (drawContext != null) {
            drawContext.applyShadow((int) (n2 * 255.0f), paint);
        } else {
            paint.clearShadowLayer();
        }
        // The path is rebuilt on every draw because the matrix can differ between frames and
        // getBounds reuses the same Path.
        this.path.reset();
        for (int i = 0; i < this.contents.size(); ++i) {
            this.path.addPath(((PathContent) this.contents.get(i)).getPath(), matrix);
        }
        canvas.drawPath(this.path, paint);
    }
}
