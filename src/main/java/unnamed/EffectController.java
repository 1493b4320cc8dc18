package unnamed;

import android.graphics.Color;
import android.graphics.Matrix;

/**
 * The drop shadow of a Lottie layer as it animates (Lottie's DropShadowKeyframeAnimation): its
 * colour, opacity, direction, distance and radius follow the layer's progress; applyTo gives the
 * shadow to draw under the parent matrix and alpha.
 */
public final class EffectController {
    private static final double DEG_TO_RAD = Math.PI / 180.0;
    public final BaseKeyframeAnimation colorAnimation;
    public final BaseKeyframeAnimation opacityAnimation;
    public final BaseKeyframeAnimation directionAnimation;
    public final BaseKeyframeAnimation distanceAnimation;
    public final BaseKeyframeAnimation radiusAnimation;
    private final float[] vector = new float[2];

    public EffectController(AnimationListener listener, BaseLayer layer, ShadowEffectModel effect) {
        colorAnimation = effect.color.createAnimation();
        opacityAnimation = effect.opacity.createAnimation();
        directionAnimation = effect.direction.createAnimation();
        distanceAnimation = effect.distance.createAnimation();
        radiusAnimation = effect.radius.createAnimation();
        BaseKeyframeAnimation[] animations = {colorAnimation, opacityAnimation, directionAnimation, distanceAnimation, radiusAnimation};
        for (BaseKeyframeAnimation animation : animations) {
            animation.addUpdateListener(listener);
            layer.addAnimation(animation);
        }
    }

    /** A value callback for the opacity. */
    public void setOpacityCallback(ImmutableStringList callback) {
        opacityAnimation.setValueCallback(callback);
    }

    /** The shadow under parentMatrix: its offset and radius scaled by the matrix, its alpha by parentAlpha. */
    public DrawContext applyTo(Matrix parentMatrix, int parentAlpha) {
        double direction = ((Float) directionAnimation.getValue()) * DEG_TO_RAD;
        float distance = (Float) distanceAnimation.getValue();
        vector[0] = (float) (Math.sin(direction) * distance);
        vector[1] = (float) (Math.cos(direction + Math.PI) * distance);
        parentMatrix.mapVectors(vector);
        float scale = parentMatrix.mapRadius(1f);
        int baseColor = (Integer) colorAnimation.getValue();
        float opacity = ((Number) opacityAnimation.getValue()).floatValue();
        int alpha = Math.round(opacity * parentAlpha / 255f);
        DrawContext shadow = new DrawContext();
        shadow.dx = vector[0];
        shadow.dy = vector[1];
        shadow.radius = ((Float) radiusAnimation.getValue()) * scale;
        shadow.color = Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
        return shadow;
    }

    /** The same as applyTo. */
    public DrawContext evaluate(Matrix parentMatrix, int parentAlpha) {
        return applyTo(parentMatrix, parentAlpha);
    }
}
