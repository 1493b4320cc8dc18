package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Stroke content whose colour comes from an animation and which can have a colour filter added at
 * runtime through e.
 */
public final class tq4 extends StrokeBase {
    public ColorFilterAnimation colorFilterAnimation;
    public final bq layer;
    public final String name;
    public final boolean hidden;
    public final ColorAnimation colorAnimation;

    public tq4(yn2 drawable, bq baseLayer, ShapeStrokeData shapeStroke) {
        // Cap ordinals map 0 to BUTT, 1 to ROUND and any other value to SQUARE. Join ordinals map
        // 0 to MITER, 1 to ROUND, 2 to BEVEL, and any other value to null.
        super(drawable, baseLayer,
                EnumUtils.ordinal(shapeStroke.g) != 0 ? EnumUtils.ordinal(shapeStroke.g) != 1 ? Paint.Cap.SQUARE : Paint.Cap.ROUND : Paint.Cap.BUTT,
                EnumUtils.ordinal(shapeStroke.h) != 0 ? EnumUtils.ordinal(shapeStroke.h) != 1 ? EnumUtils.ordinal(shapeStroke.h) != 2 ? null : Paint.Join.BEVEL : Paint.Join.ROUND : Paint.Join.MITER,
                shapeStroke.i, shapeStroke.e, shapeStroke.f, shapeStroke.c, shapeStroke.b);
        this.layer = baseLayer;
        this.name = shapeStroke.a;
        this.hidden = shapeStroke.j;
        aq animation = shapeStroke.d.a();
        this.colorAnimation = (ColorAnimation) animation;
        animation.a(this);
        baseLayer.d(animation);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void g(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext drawContext) {
        // A hidden stroke draws nothing and leaves the paint untouched.
        if (this.hidden) {
            return;
        }
        ColorAnimation colorAnimation = this.colorAnimation;
        int l = colorAnimation.l(colorAnimation.keyframes.k(), colorAnimation.c());
        // The paint colour, and the filter when one is present, are set on every draw before the
        // base class draws.
        Paint paint = this.i;
        paint.setColor(l);
        ColorFilterAnimation colorFilterAnimation = this.colorFilterAnimation;
        if (colorFilterAnimation != null) {
            paint.setColorFilter((ColorFilter) colorFilterAnimation.e());
        }
        super.g(canvas, parentMatrix, parentAlpha, drawContext);
    }

    @Override
    public final void e(ImmutableStringList keyPath, Object obj) {
        super.e(keyPath, obj);
        PointF pointF = LottieProperties.a;
        // obj is compared by identity with a boxed 2. Integer caching of small values makes a
        // cached 2 the same object, so only that instance matches.
        Integer integer = 2;
        ColorAnimation colorAnimation = this.colorAnimation;
        if (obj == integer) {
            colorAnimation.j(keyPath);
        } else if (obj == LottieProperties.I) {
            ColorFilterAnimation colorFilterAnimation = this.colorFilterAnimation;
            bq baseLayer = this.layer;
            // Any previous filter animation is passed to baseLayer.n before it is replaced by a
            // new one.
            if (colorFilterAnimation != null) {
                baseLayer.n(colorFilterAnimation);
            }
            ColorFilterAnimation colorFilterAnimation2 = new ColorFilterAnimation(keyPath, null);
            this.colorFilterAnimation = colorFilterAnimation2;
            colorFilterAnimation2.a(this);
            baseLayer.d(colorAnimation);
        }
    }
}
