package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

import kotlin.jvm.functions.Function1;

/**
 * A layer that drawing is recorded into and then drawn with its own alpha, blending and effect
 * (Compose GraphicsLayer); a LayerFactory creates and releases them.
 */
public abstract class GraphicsLayer {
    public abstract void setAlpha(float alpha);

    /** A Compose blend mode. */
    public abstract void setBlendMode(int blendMode);

    public abstract void setColorFilter(ActionHandler2 colorFilter);

    /** 0 auto, 1 offscreen, 2 modulate alpha (Compose CompositingStrategy). */
    public abstract void setCompositingStrategy(int strategy);

    public abstract void setRenderEffect(RenderEffectSpec effect);

    /** Records block, drawn in a scope of the given density, direction and size. */
    public abstract void record(Request3 density, LayoutDirection layoutDirection, long size, Function1 block);

    /** Draws what was recorded onto canvas, with this layer's properties. */
    public abstract void draw(DrawSink canvas);

    /** Scales what the layer draws by scale in both directions. */
    public abstract void setScale(float scale);
}
