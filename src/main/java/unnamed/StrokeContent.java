package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

/**
 * Stroke content whose colour comes from an animation and which can have a colour filter added at
 * runtime through addValueCallback.
 */
public final class StrokeContent extends StrokeBase {
    public ColorFilterAnimation colorFilterAnimation;
    public final BaseLayer layer;
    public final String name;
    public final boolean hidden;
    public final ColorAnimation colorAnimation;

    public StrokeContent(LottieDrawable drawable, BaseLayer baseLayer, ShapeStrokeData shapeStroke) {
        // Cap ordinals map 0 to BUTT, 1 to ROUND and any other value to SQUARE. Join ordinals map
        // 0 to MITER, 1 to ROUND, 2 to BEVEL, and any other value to null.
        super(drawable, baseLayer,
                EnumUtils.ordinal(shapeStroke.g) != 0 ? EnumUtils.ordinal(shapeStroke.g) != 1 ? Paint.Cap.SQUARE : Paint.Cap.ROUND : Paint.Cap.BUTT,
                EnumUtils.ordinal(shapeStroke.h) != 0 ? EnumUtils.ordinal(shapeStroke.h) != 1 ? EnumUtils.ordinal(shapeStroke.h) != 2 ? null : Paint.Join.BEVEL : Paint.Join.ROUND : Paint.Join.MITER,
                shapeStroke.i, shapeStroke.e, shapeStroke.f, shapeStroke.c, shapeStroke.b);
        this.layer = baseLayer;
        this.name = shapeStroke.a;
        this.hidden = shapeStroke.j;
        BaseKeyframeAnimation animation = shapeStroke.d.createAnimation();
        this.colorAnimation = (ColorAnimation) animation;
        animation.addUpdateListener(this);
        baseLayer.addAnimation(animation);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext drawContext) {
        // A hidden stroke draws nothing and leaves the paint untouched.
        if (this.hidden) {
            return;
        }
        ColorAnimation colorAnimation = this.colorAnimation;
        int color = colorAnimation.getIntValue(colorAnimation.keyframes.getCurrentKeyframe(), colorAnimation.getInterpolatedProgress());
        // The paint colour, and the filter when one is present, are set on every draw before the
        // base class draws.
        Paint paint = this.paint;
        paint.setColor(color);
        ColorFilterAnimation colorFilterAnimation = this.colorFilterAnimation;
        if (colorFilterAnimation != null) {
            paint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
        }
        super.draw(canvas, parentMatrix, parentAlpha, drawContext);
    }

    @Override
    public final void addValueCallback(ImmutableStringList keyPath, Object obj) {
        super.addValueCallback(keyPath, obj);
        PointF pointF = LottieProperty.TRANSFORM_ANCHOR_POINT;
        // Properties are compared by identity.
        ColorAnimation colorAnimation = this.colorAnimation;
        if (obj == LottieProperty.STROKE_COLOR) {
            colorAnimation.setValueCallback(keyPath);
        } else if (obj == LottieProperty.COLOR_FILTER) {
            ColorFilterAnimation colorFilterAnimation = this.colorFilterAnimation;
            BaseLayer baseLayer = this.layer;
            // Any previous filter animation is passed to baseLayer.n before it is replaced by a
            // new one.
            if (colorFilterAnimation != null) {
                baseLayer.removeAnimation(colorFilterAnimation);
            }
            ColorFilterAnimation colorFilterAnimation2 = new ColorFilterAnimation(keyPath, null);
            this.colorFilterAnimation = colorFilterAnimation2;
            colorFilterAnimation2.addUpdateListener(this);
            baseLayer.addAnimation(colorFilterAnimation2);
        }
    }
}
