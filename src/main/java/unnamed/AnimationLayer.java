package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;

/**
 * A layer of a Lottie composition as the composition draws it (Lottie's BaseLayer): it draws its
 * own content (drawLayer) under the parent matrix, masked by its matte layer when it has one
 * (inverted for an inverted matte), and its animations follow the composition's progress.
 */
public abstract class AnimationLayer extends BaseLayer implements AnimationListener, KeyPathElement {
    public final LayerModel layerModel;
    public final Matrix matrix = new Matrix();
    public final Matrix boundsMatrix = new Matrix();
    public AnimationLayer matteLayer;
    public AnimationLayer parentLayer;
    public boolean outlineMode;
    private final RectF rect = new RectF();
    private final Paint contentPaint = new ShapePaint(Paint.ANTI_ALIAS_FLAG, 0);
    private final Paint mattePaint = new ShapePaint(Paint.ANTI_ALIAS_FLAG, 0);

    public AnimationLayer(LottieDrawable drawable, LayerModel layerModel) {
        super(drawable);
        this.layerModel = layerModel;
        mattePaint.setXfermode(new PorterDuffXfermode(layerModel.matteType == 3 ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN));
    }

    /** Draws what the layer holds, under parentMatrix, at parentAlpha, with shadow (may be null). */
    public abstract void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext shadow);

    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    @Override
    public String getName() {
        return layerModel.name;
    }

    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha, DrawContext shadow) {
        if (!visible) {
            return;
        }
        matrix.set(parentMatrix);
        if (matteLayer == null) {
            drawLayer(canvas, matrix, parentAlpha, shadow);
            return;
        }
        getBounds(rect, matrix, false);
        int saveCount = canvas.saveLayer(rect, contentPaint);
        drawLayer(canvas, matrix, parentAlpha, shadow);
        canvas.saveLayer(rect, mattePaint);
        matteLayer.draw(canvas, parentMatrix, parentAlpha, null);
        canvas.restoreToCount(saveCount);
    }

    /** Empties outBounds and keeps the matrix the layer's content is measured under. */
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        outBounds.set(0, 0, 0, 0);
        boundsMatrix.set(parentMatrix);
    }

    public void setProgress(float progress) {
        for (int i = 0; i < animations.size(); i++) {
            ((BaseKeyframeAnimation) animations.get(i)).setProgress(progress);
        }
        if (matteLayer != null) {
            matteLayer.setProgress(progress);
        }
    }

    /** The layer has no animated property of its own to call back; subclasses take theirs. */
    public void addValueCallback(ImmutableStringList callback, Object property) {
    }

    public void setOutlineMode(boolean outlineMode) {
        this.outlineMode = outlineMode;
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        if (matteLayer != null) {
            KeyPath matteCurrentPartialKeyPath = currentPartialKeyPath.addKey(matteLayer.getName());
            if (keyPath.fullyResolvesTo(matteLayer.getName(), depth)) {
                accumulator.add(matteCurrentPartialKeyPath.resolve(matteLayer));
            }
            if (keyPath.propagateToChildren(getName(), depth)) {
                int newDepth = depth + keyPath.incrementDepthBy(matteLayer.getName(), depth);
                matteLayer.resolveChildKeyPath(keyPath, newDepth, accumulator, matteCurrentPartialKeyPath);
            }
        }
        if (!keyPath.matches(getName(), depth)) {
            return;
        }
        if (!"__container".equals(getName())) {
            currentPartialKeyPath = currentPartialKeyPath.addKey(getName());
            if (keyPath.fullyResolvesTo(getName(), depth)) {
                accumulator.add(currentPartialKeyPath.resolve(this));
            }
        }
        if (keyPath.propagateToChildren(getName(), depth)) {
            int newDepth = depth + keyPath.incrementDepthBy(getName(), depth);
            resolveChildKeyPath(keyPath, newDepth, accumulator, currentPartialKeyPath);
        }
    }

    /** Resolves keyPath among the layer's children; a layer with none has nothing to add. */
    public void resolveChildKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
    }
}
