/*
 * Draws a precomposition, a layer that owns child layers built from layer models and renders them
 * inside its own clip. The constructor builds the children and links their matte and parent
 * relations. It also sets up an optional time remapping animation and drop-shadow controller.
 * setProgress maps this layer's progress into the children's time, drawLayer clips the children
 * and may route them through an offscreen buffer, and bounds, key paths and outline mode pass down
 * to every child.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import java.util.ArrayList;
import java.util.List;

public final class PrecompLayer extends AnimationLayer {

    /**
     * Children in model order, excluding layers used as mattes. Drawing runs from the last index
     * down, so index 0 ends up on top.
     */
    public final ArrayList<AnimationLayer> layers = new ArrayList<>();
    public final RectF layerBounds = new RectF();
    public final RectF newClipRect = new RectF();
    public final RectF rect = new RectF();
    /**
     * Offscreen buffer that gathers the children when alpha or a filter must apply to them as one
     * group.
     */
    public final LayerBuffer drawingCache = new LayerBuffer();
    /**
     * Carries the alpha and color filter handed to drawingCache.begin.
     */
    public final MultiPurposeHolder firstPartPaint = new MultiPurposeHolder(9);
    /**
     * When false, a layer named __container clips to the union of its children's bounds instead of
     * to its own width and height.
     */
    public boolean clipToBounds = true;
    public float progress;
    public final EffectController transform;
    /**
     * When set, its value multiplied by the frame rate gives the frame the children show; see
     * setProgress.
     */
    public BaseKeyframeAnimation timeRemapping;


    public PrecompLayer(LottieDrawable lottieDrawable, LayerModel layerModel, List<LayerModel> layerModels,
                     AnimationComposition composition) {
        super(lottieDrawable, layerModel);

        // A remapping from the model is registered as an animation of this layer and reports its
        // updates back to it.
        AnimatableValue timeRemappingEffect = layerModel.timeRemapping;
        if (timeRemappingEffect != null) {
            timeRemapping = timeRemappingEffect.createAnimation();
            addAnimation(timeRemapping);
            timeRemapping.addUpdateListener(this);
        } else {
            timeRemapping = null;
        }

        // Indexes every created child by layer id, mattes included, so parents can be resolved
        // once all children exist.
        LongSparseArray2 layerMap =
                new LongSparseArray2(composition.layers.size());
        AnimationLayer mattedLayer = null;
        // Models are walked from last to first. A layer whose matte type has ordinal 1 or 2 takes
        // the next model walked as its matte instead of showing it. For example, with models [A,
        // B] and B matted, A becomes B's matte and layers holds only B.
        for (int i = layerModels.size() - 1; i >= 0; i--) {
            LayerModel lm = layerModels.get(i);

            AnimationLayer layer;
            switch (CommonUtils.ordinalOf(lm.layerType)) {
                case 0:
                    layer = new PrecompLayer(lottieDrawable, lm, (List) composition.precomps.get(lm.refId), composition);
                    break;
                case 1:
                    layer = new SolidColorLayer(lottieDrawable, lm);
                    break;
                case 2:
                    layer = new BitmapLayer(lottieDrawable, lm);
                    break;
                case 3:
                    layer = new EmptyLayer(lottieDrawable, lm);
                    break;
                case 4:
                    layer = new NestedCompositionLayer(lottieDrawable, lm, this, composition);
                    break;
                case 5:
                    layer = new TextContentLayer(lottieDrawable, lm);
                    break;
                // An unrecognised ordinal logs a warning naming the type and creates no layer, so
                // that model is skipped.
                default:
                    String typeName;
                    switch (lm.layerType) {
                        case 1:
                            typeName = "PRE_COMP";
                            break;
                        case 2:
                            typeName = "SOLID";
                            break;
                        case 3:
                            typeName = "IMAGE";
                            break;
                        case 4:
                            typeName = "NULL";
                            break;
                        case 5:
                            typeName = "SHAPE";
                            break;
                        case 6:
                            typeName = "TEXT";
                            break;
                        case 7:
                            typeName = "UNKNOWN";
                            break;
                        default:
                            typeName = "null";
                            break;
                    }
                    Preconditions.warn("Unknown layer type ".concat(typeName));
                    layer = null;
                    break;
            }

            if (layer != null) {
                layerMap.put(layer.layerModel.layerId, layer);

                if (mattedLayer != null) {
                    mattedLayer.matteLayer = layer;

                    mattedLayer = null;
                } else {
                    layers.add(0, layer);

                    switch (CommonUtils.ordinalOf(lm.matteType)) {
                        case 1:
                        case 2:
                            mattedLayer = layer;
                            break;
                    }
                }
            }
        }
        // Second pass: a child whose parentId finds a created layer gets that layer as its parent.
        // When the lookup finds nothing, parentLayer is left unchanged.
        for (int i = 0; i < layerMap.size(); i++) {
            AnimationLayer parentLayer = (AnimationLayer) layerMap.get(layerMap.keyAt(i));

            if (parentLayer != null) {
                AnimationLayer parent = (AnimationLayer) layerMap.get(parentLayer.layerModel.parentId);
                if (parent != null) {
                    parentLayer.parentLayer = parent;
                }
            }
        }

        // A shadow effect on the model creates the controller that supplies the color filter in
        // drawLayer and receives the drop-shadow callbacks.
        ShadowEffectModel transformKeyframeAnimation = this.layerModel.shadowEffect;
        if (transformKeyframeAnimation != null) {
            transform = new EffectController(this, this, transformKeyframeAnimation);
        } else {
            transform = null;
        }
    }

    @Override
    public final void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyTransforms) {
        // Starts from this layer's own bounds, then unions each child's bounds. layerBounds is
        // reset before each child so the previous child's box does not leak in.
        super.getBounds(outBounds, parentMatrix, applyTransforms);
        for (int i = layers.size() - 1; i >= 0; i--) {
            layerBounds.set(0, 0, 0, 0);
            layers.get(i).getBounds(layerBounds, boundsMatrix, true);
            outBounds.union(layerBounds);
        }
    }

    @Override
    public final void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha,
                                   DrawContext parentColorFilter) {
        DrawContext colorFilter = parentColorFilter;
        // An offscreen layer is used when opacity must apply to more than one child under partial
        // alpha, or when a filter or shadow is requested and shadows apply to layers. The children
        // then draw at full alpha and the group is blended once, so overlapping children don't
        // show through each other. For example, two children at parentAlpha 128 draw at 255 into
        // the buffer, which is composited at 128.
        boolean requestedFilter = colorFilter != null || (transform != null);
        boolean useLayer =
                (drawable.isApplyingOpacityToLayersEnabled()
                        && (layers.size() > 1 && parentAlpha != 255)
                        || (requestedFilter && drawable.isApplyingShadowToLayersEnabled()));
        int alpha = useLayer ? 255 : parentAlpha;
        // The controller's result replaces the incoming color filter.
        if (transform != null) {
            DrawContext colorFilter1 = transform.applyTo(parentMatrix, alpha);

            colorFilter = colorFilter1;
        }

        // A __container layer with clipToBounds off clips to the union of its children's bounds.
        // Every other layer clips to its width by height, mapped through parentMatrix.
        if (!clipToBounds && "__container".equals(layerModel.name)) {
            newClipRect.setEmpty();
            for (int i = layers.size() - 1; i >= 0; i--) {
                AnimationLayer layer = layers.get(i);
                layer.getBounds(rect, parentMatrix, true);
                newClipRect.union(rect);
            }
        } else {
            newClipRect.set(0, 0, layerModel.width, layerModel.height);
            parentMatrix.mapRect(newClipRect);
        }

        Canvas layerCanvas = canvas;
        if (useLayer) {
            firstPartPaint.colorFilter = null;
            firstPartPaint.alpha = parentAlpha;

            // With an offscreen layer, the filter moves onto the buffer's paint, but only if its
            // color has nonzero alpha. It is then cleared so the children don't apply it a second
            // time.
            if (colorFilter != null) {
                if (Color.alpha(colorFilter.color) > 0) {
                    firstPartPaint.colorFilter = colorFilter;
                } else {
                    firstPartPaint.colorFilter = null;
                }
                colorFilter = null;
            }

            layerCanvas = drawingCache.begin(canvas, newClipRect, firstPartPaint);
        }

        // save and restore keep the clip from outliving this call. An empty clip skips the
        // children, but a begun buffer is still ended.
        canvas.save();
        boolean hasClip = canvas.clipRect(newClipRect);
        if (hasClip) {

            for (int i = layers.size() - 1; i >= 0; i--) {
                layers.get(i).draw(layerCanvas, parentMatrix, alpha, colorFilter);
            }
        }

        if (useLayer) {
            drawingCache.end();
        }

        canvas.restore();
    }

    @Override
    public final void resolveChildKeyPath(KeyPath keyPath, int depth, ArrayList accumulator,
                                          KeyPath currentPartialKeyPath) {

        // Every child resolves the key path at the same depth into the shared accumulator.
        for (int i = 0; i < layers.size(); i++) {
            AnimationLayer layer = layers.get(i);
            layer.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);

        }
    }

    @Override
    public final void addValueCallback(ImmutableStringList callback, Object property) {
        super.addValueCallback(callback, property);
        if (property == LottieProperty.TIME_REMAP) {
            // A TIME_REMAP callback replaces any existing remapping animation. A null callback
            // restores the model's remapping, if any.
            if (callback == null) {
                AnimatableValue timeRemappingEffect = layerModel.timeRemapping;
                timeRemapping = timeRemappingEffect != null ? timeRemappingEffect.createAnimation() : null;
            } else {
                timeRemapping = new ColorFilterAnimation(callback, null);
            }
            // Registered the same way as the model's remapping in the constructor, so setProgress
            // reads the new animation.
            if (timeRemapping != null) {
                timeRemapping.addUpdateListener(this);
                addAnimation(timeRemapping);
            }
        } else if (property == (Integer) 5 && transform != null) {
            transform.colorAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.DROP_SHADOW_OPACITY && transform != null) {
            transform.setOpacityCallback(callback);
        } else if (property == LottieProperty.DROP_SHADOW_DIRECTION && transform != null) {
            transform.directionAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.DROP_SHADOW_DISTANCE && transform != null) {
            transform.distanceAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.DROP_SHADOW_RADIUS && transform != null) {
            transform.radiusAnimation.setValueCallback(callback);
        }
    }

    @Override
    public final void setOutlineMode(boolean hasOutline) {
        super.setOutlineMode(hasOutline);
        for (AnimationLayer layer : layers) {
            layer.setOutlineMode(hasOutline);
        }
    }

    @Override
    public final void setProgress(float progress) {
        // The stored field keeps the value before remapping, and the parameter is then rewritten
        // for the children.
        this.progress = progress;
        super.setProgress(progress);
        // Remapped progress is the remapped frame minus the start frame, divided by the drawable's
        // frame span plus 0.01. For example, value 2, frame rate 30, start 0 and span 0 to 120
        // give 60 / 120.01, about 0.49996.
        if (timeRemapping != null) {
            LottieComposition composition = drawable.getComposition();
            float frameDuration = composition.getEndFrame() -
                    composition.getStartFrame() + 0.01f;
            progress = ((Float) timeRemapping.getValue() * layerModel.composition.frameRate - layerModel.composition.startFrame) / frameDuration;
        }
        // Without remapping, the layer's start frame as a fraction of the composition length is
        // subtracted. For example, start frame 30 in a 0 to 120 composition takes 0.25 off.
        if (timeRemapping == null) {
            progress -= layerModel.startFrame / (layerModel.composition.endFrame - layerModel.composition.startFrame);
        }
        // Time stretch divides the progress, except for __container layers and a stretch of 0. For
        // example, progress 0.5 with stretch 2 gives 0.25.
        if (layerModel.timeStretch != 0f && !"__container".equals(layerModel.name)) {
            progress /= layerModel.timeStretch;
        }
        // Children are updated from last to first, the same order in which they are drawn.
        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).setProgress(progress);
        }
    }
}
