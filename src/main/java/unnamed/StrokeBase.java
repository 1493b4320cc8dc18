package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the stroke contents of a Lottie shape layer (Lottie's BaseStrokeContent): it
 * strokes the paths of the contents after it in its group with paint, at the animated width
 * (scaled with the parent matrix) and opacity, dashed by the dash pattern when there is one.
 * Subclasses set the paint's colour before drawing.
 */
public abstract class StrokeBase implements DrawableContent, KeyPathElement, AnimationListener {
    public final LottieDrawable lottieDrawable;
    public final BaseLayer layer;
    public final Paint paint = new ShapePaint(Paint.ANTI_ALIAS_FLAG, 0);
    public final BaseKeyframeAnimation widthAnimation;
    public final BaseKeyframeAnimation opacityAnimation;
    public final ArrayList dashPatternAnimations = new ArrayList();
    public final BaseKeyframeAnimation dashPatternOffsetAnimation;
    private final ArrayList paths = new ArrayList();
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float[] dashPatternValues;

    public StrokeBase(LottieDrawable lottieDrawable, BaseLayer layer, Paint.Cap cap, Paint.Join join, float miterLimit, AnimatableProperty opacity, AnimatableProperty width, List dashPattern, AnimatableProperty offset) {
        this.lottieDrawable = lottieDrawable;
        this.layer = layer;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);
        paint.setStrokeMiter(miterLimit);
        opacityAnimation = opacity.createAnimation();
        widthAnimation = width.createAnimation();
        dashPatternOffsetAnimation = offset == null ? null : offset.createAnimation();
        for (int index = 0; index < dashPattern.size(); index++) {
            dashPatternAnimations.add(((AnimatableProperty) dashPattern.get(index)).createAnimation());
        }
        dashPatternValues = new float[dashPattern.size()];
        layer.addAnimation(opacityAnimation);
        layer.addAnimation(widthAnimation);
        for (int index = 0; index < dashPatternAnimations.size(); index++) {
            layer.addAnimation((BaseKeyframeAnimation) dashPatternAnimations.get(index));
        }
        if (dashPatternOffsetAnimation != null) {
            layer.addAnimation(dashPatternOffsetAnimation);
        }
        opacityAnimation.addUpdateListener(this);
        widthAnimation.addUpdateListener(this);
        for (int index = 0; index < dashPatternAnimations.size(); index++) {
            ((BaseKeyframeAnimation) dashPatternAnimations.get(index)).addUpdateListener(this);
        }
        if (dashPatternOffsetAnimation != null) {
            dashPatternOffsetAnimation.addUpdateListener(this);
        }
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    /** The paths it strokes are those of the contents after it. */
    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
        paths.clear();
        for (int index = contentsAfter.size() - 1; index >= 0; index--) {
            Object content = contentsAfter.get(index);
            if (content instanceof PathContent) {
                paths.add(content);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext shadow) {
        float scale = Utils.getScale(parentMatrix);
        // The opacity is a percent: 50 at parent alpha 255 gives 127.
        int alpha = (int) ((parentAlpha / 255f * ((Integer) opacityAnimation.getValue()) / 100f) * 255);
        paint.setAlpha(MiscUtils.clamp(alpha));
        paint.setStrokeWidth(((Float) widthAnimation.getValue()) * scale);
        if (paint.getStrokeWidth() <= 0) {
            return;
        }
        applyDashPattern(scale);
        if (shadow != null) {
            shadow.applyShadow(alpha, paint);
        } else {
            paint.clearShadowLayer();
        }
        for (int index = 0; index < paths.size(); index++) {
            path.set(((PathContent) paths.get(index)).getPath());
            path.transform(parentMatrix);
            canvas.drawPath(path, paint);
        }
    }

    private void applyDashPattern(float scale) {
        if (dashPatternAnimations.isEmpty()) {
            paint.setPathEffect(null);
            return;
        }
        for (int index = 0; index < dashPatternAnimations.size(); index++) {
            float value = ((Float) ((BaseKeyframeAnimation) dashPatternAnimations.get(index)).getValue()) * scale;
            // A zero-length dash or gap would make the effect draw nothing or loop, so it is
            // kept just above zero.
            dashPatternValues[index] = Math.max(value, index % 2 == 0 ? 1f : 0.01f);
        }
        float offset = dashPatternOffsetAnimation == null ? 0f : ((Float) dashPatternOffsetAnimation.getValue()) * scale;
        float[] intervals = dashPatternValues.length % 2 == 0 ? dashPatternValues : concat(dashPatternValues, dashPatternValues);
        paint.setPathEffect(new DashPathEffect(intervals, offset));
    }

    private static float[] concat(float[] first, float[] second) {
        float[] result = new float[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        path.reset();
        for (int index = 0; index < paths.size(); index++) {
            path.addPath(((PathContent) paths.get(index)).getPath(), parentMatrix);
        }
        path.computeBounds(rect, false);
        float width = (Float) widthAnimation.getValue();
        rect.set(rect.left - width / 2f, rect.top - width / 2f, rect.right + width / 2f, rect.bottom + width / 2f);
        outBounds.set(rect);
        // Widened by one pixel on each side, like the fill.
        outBounds.set(outBounds.left - 1, outBounds.top - 1, outBounds.right + 1, outBounds.bottom + 1);
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /** Opacity and width take a value callback here; subclasses handle their colour. */
    @Override
    public void addValueCallback(ImmutableStringList callback, Object property) {
        if (property == LottieProperty.OPACITY) {
            opacityAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.STROKE_WIDTH) {
            widthAnimation.setValueCallback(callback);
        }
    }
}
