/*
 * Lottie layer whose drawing is done by a single content group named __container, built from the
 * layer model's shapes. Bounds, drawing and key-path lookup are all delegated to that group. When
 * the model has a shadow effect, an EffectController supplies the draw context and takes value
 * callbacks for shadow properties. Blur comes from this layer's model and falls back to the parent
 * composition layer's.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NestedCompositionLayer extends AnimationLayer {

    /**
     * Null when the layer model has no shadow effect, and each use checks for null.
     */
    public EffectController effectController;

    public final PrecompLayer parentComposition;

    public final LottieContentGroup containerLayer;

    public NestedCompositionLayer(LottieDrawable animationDrawable, LayerModel layerModel, PrecompLayer compositionLayer, AnimationComposition animationComposition) {
        super(animationDrawable, layerModel);
        this.parentComposition = compositionLayer;
        ShapeGroup2 shapeGroup2 = new ShapeGroup2("__container", layerModel.shapes, false);
        this.containerLayer = new LottieContentGroup(animationDrawable, this, shapeGroup2, animationComposition);
        List list = Collections.EMPTY_LIST;
        // Both the before and after content lists are empty, so the container group receives no
        // sibling contents.
        this.containerLayer.setContents(list, list);
        ShadowEffectModel shadowEffect = layerModel.shadowEffect;
        if (shadowEffect != null) {
            this.effectController = new EffectController(this, this, shadowEffect);
        }
    }

    @Override // unnamed.bq
    public void getBounds(RectF rectF, Matrix matrix, boolean z) {
        super.getBounds(rectF, matrix, z);
        // The superclass call runs first, then the container's bounds are taken with the inherited
        // boundsMatrix.
        this.containerLayer.getBounds(rectF, this.boundsMatrix, z);
    }

    @Override // unnamed.bq
    public void addValueCallback(ImmutableStringList immutableStringList, Object obj) {
        super.addValueCallback(immutableStringList, obj);
        PointF pointF = LottieProperty.TRANSFORM_ANCHOR_POINT;
        // Keys are compared by identity, and an autoboxed 5 is the same cached Integer object as
        // any other autoboxed 5, so a key passed as 5 matches. Each matching key sends the
        // callback to one shadow animation and returns. Unmatched keys, or a missing controller,
        // get only the superclass handling.
        Integer integer = 5;
        EffectController effectController = this.effectController;
        if (obj == integer && effectController != null) {
            effectController.colorAnimation.setValueCallback(immutableStringList);
            return;
        }
        if (obj == LottieProperty.DROP_SHADOW_OPACITY && effectController != null) {
            effectController.setOpacityCallback(immutableStringList);
            return;
        }
        if (obj == LottieProperty.DROP_SHADOW_DIRECTION && effectController != null) {
            effectController.directionAnimation.setValueCallback(immutableStringList);
            return;
        }
        if (obj == LottieProperty.DROP_SHADOW_DISTANCE && effectController != null) {
            effectController.distanceAnimation.setValueCallback(immutableStringList);
            return;
        }
        if (obj == LottieProperty.DROP_SHADOW_RADIUS && effectController != null) {
            effectController.radiusAnimation.setValueCallback(immutableStringList);
        }
    }

    @Override // unnamed.bq
    public void drawLayer(Canvas canvas, Matrix matrix, int i, DrawContext shadow) {
        EffectController effectController = this.effectController;
        // With a shadow effect, the controller's context evaluated for this matrix and alpha
        // replaces the one passed in; without one, the caller's context is used unchanged.
        DrawContext shadow2 = effectController != null ? effectController.evaluate(matrix, i) : shadow;
        this.containerLayer.draw(canvas, matrix, i, shadow2);
    }

    @Override // unnamed.bq
    public LayerBlurEffect getBlurEffect() {
        LayerBlurEffect multiRoleAdapter = this.layerModel.effect;
        // Uses this layer's own effect when present, otherwise the parent composition layer's,
        // which may also be null.
        return multiRoleAdapter != null ? multiRoleAdapter : this.parentComposition.layerModel.effect;
    }

    @Override // unnamed.bq
    public void resolveChildKeyPath(KeyPath keyPath, int i, ArrayList arrayList, KeyPath keyPath2) {
        // Key-path resolution goes only to the container group, so matches come from its shapes.
        this.containerLayer.resolveKeyPath(keyPath, i, arrayList, keyPath2);
    }
}
