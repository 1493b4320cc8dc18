/*
 * Base painter that draws into a DrawScope. draw forwards alpha and the color filter to the
 * subclass only when they differ from the cached values, and records the layout direction. It then
 * shifts the drawing bounds by the gap between the canvas size and the requested size and calls
 * onDraw only for positive alpha and positive dimensions. The bounds are restored afterwards, on
 * success and on a thrown exception.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;
import kotlin.jvm.internal.Intrinsics;

public abstract class PainterBase {
	public float alpha;
	public ActionHandler2 colorFilter;
	public BrushHolder brush;
	public LayoutDirection layoutDirection;

	/**
	 * The defaults mean a first draw with alpha 1 and the Ltr direction never calls setAlpha.
	 */
	public PainterBase() {
		this.alpha = 1.0f;
		this.layoutDirection = LayoutDirection.Ltr;
	}

	public abstract void setAlpha(final float alpha);

	public abstract void setColorFilter(final ActionHandler2 colorFilter);

	public abstract long intrinsicSize();

	public final void draw(final DrawScope drawScope, final long size, final float alpha, final ActionHandler2 colorFilter) {
	    final CanvasDrawScope drawContext = drawScope.drawParams;
    if (this.alpha != alpha) {
        this.setAlpha(alpha);
        this.alpha = alpha;
    }
    // areEqual treats two nulls as equal, so passing null again skips setColorFilter.
    if (!Intrinsics.areEqual(this.colorFilter, colorFilter)) {
        this.setColorFilter(colorFilter);
        this.colorFilter = colorFilter;
    }
    final LayoutDirection layoutDirection = drawScope.getLayoutDirection();
    if (this.layoutDirection != layoutDirection) {
        this.layoutDirection = layoutDirection;
    }
    // Sizes are packed floats: width in the high 32 bits, height in the low 32 bits
    final float width = Float.intBitsToFloat((int) (size >> 32));
    final float height = Float.intBitsToFloat((int) (size & 0xffffffffL));
    // dw and dh are the canvas size minus the requested size. A 200×100 canvas with size 150×80
    // gives dw = 50 and dh = 20.
    final float dw = Float.intBitsToFloat((int) (drawContext.getSize() >> 32)) - width;
    final float dh = Float.intBitsToFloat((int) (drawContext.getSize() & 0xffffffffL)) - height;
    drawContext.drawContext.transform.resizeBounds(0.0f, 0.0f, dw, dh);
    // Zero or negative alpha skips onDraw, but the bounds are still restored below.
    if (alpha > 0.0f) {
        try {
            if (width > 0.0f && height > 0.0f) {
                this.onDraw(drawScope);
            }
        }
        catch (Throwable e) {
            // The bounds are undone before rethrowing, so a failing onDraw does not leave the
            // transform changed for later drawing.
            drawContext.drawContext.transform.resizeBounds(-0.0f, -0.0f, -dw, -dh);
            throw e;
        }
    }
    drawContext.drawContext.transform.resizeBounds(-0.0f, -0.0f, -dw, -dh);
	}

	public abstract void onDraw(DrawScope drawScope);
}
