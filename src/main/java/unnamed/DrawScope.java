package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

import kotlin.jvm.functions.Function1;

/**
 * The draw scope a modifier node draws in (Compose LayoutNodeDrawScope, a ContentDrawScope): it
 * draws through drawParams, its canvas draw scope, and drawContent draws the content the node
 * wraps.
 */
public abstract class DrawScope implements Session {
    public final CanvasDrawScope drawParams;

    public DrawScope(CanvasDrawScope drawParams) {
        this.drawParams = drawParams;
    }

    /** Draws the content under this node: the next node's drawing, or the layout's. */
    public abstract void drawContent();

    /** Records block into layer, sized size (whole pixels, packed), with this scope's density and direction. */
    public final void record(GraphicsLayer layer, long size, Function1 block) {
        layer.record(this, getLayoutDirection(), size, block);
    }

    @Override
    public Dispatcher2 getDrawContext() {
        return drawParams.getDrawContext();
    }

    @Override
    public LayoutDirection getLayoutDirection() {
        return drawParams.getLayoutDirection();
    }

    @Override
    public float getDensity() {
        return drawParams.getDensity();
    }

    @Override
    public float getFontScale() {
        return drawParams.getFontScale();
    }

    @Override
    public void drawPath(CanvasImage path, ArrayUtils style) {
        drawParams.drawPath(path, style);
    }

    @Override
    public void drawImage(CanvasPath path, PreferenceReader brush, float alpha, ArrayUtils style) {
        drawParams.drawImage(path, brush, alpha, style);
    }

    @Override
    public void drawLine(long color, long size, float alpha, int blendMode) {
        drawParams.drawLine(color, size, alpha, blendMode);
    }

    @Override
    public void drawRoundRect(CanvasImage image, long srcOffset, long srcSize, long dstSize, float alpha, ActionHandler2 colorFilter, int filterQuality) {
        drawParams.drawRoundRect(image, srcOffset, srcSize, dstSize, alpha, colorFilter, filterQuality);
    }
}
