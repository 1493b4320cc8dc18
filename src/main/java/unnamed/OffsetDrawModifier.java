/*
 * Draws with the canvas shifted by the negation of the offset held in offsetState. It draws a
 * shared CanvasImage when one is present, and otherwise fills a rectangle whose size is packed
 * from offsetX and offsetY. The translation is always undone afterwards.
 */
package unnamed;

import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function1;

public final class OffsetDrawModifier implements Hook {
    public final State offsetState;
    public final float offsetX;
    public final float offsetY;

    public OffsetDrawModifier(State offsetState, float offsetX, float offsetY) {
        this.offsetState = offsetState;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void draw(Session session, Request3 request, PointerEventHolder pointerEvents,
                        Function1 config) {
        // The packed long holds x as float bits in its high 32 bits and y in its low 32 bits. For
        // example, an offset of (10, 20) translates the canvas by (-10, -20).
        long calculatedOffset = ((PackedOffset) this.offsetState.getValue()).packed;
        int highPartInt = (int) (calculatedOffset >> 32);
        float offsetX = Float.intBitsToFloat(highPartInt);
        float xOffsetNotation = -offsetX;
        int floatToRawBits = (int) (calculatedOffset & 4294967295L);
        float offsetY = Float.intBitsToFloat(floatToRawBits);
        float yOffsetNotation = -offsetY;

        float floatOffsetX = this.offsetX;
        float floatOffsetY = this.offsetY;

        // This translation must be matched by the inverse translation in finally. Without it, the
        // shift would leak into later drawing even if drawing throws.
        session.getDrawContext().transform.translate(xOffsetNotation, yOffsetNotation);

        try {
            // Packs offsetX into the high 32 bits and offsetY into the low 32 bits, the same
            // layout read from offsetState above. This value is passed as the fill size.
            long packedValue = (long)Float.floatToRawIntBits(floatOffsetX) << 32 |
                    4294967295L & (long)Float.floatToRawIntBits(floatOffsetY);
            CanvasImage memoryCache = (CanvasImage) MainThread.sharedState.getValue();

            if (memoryCache != null) {
                ArrayUtils memoryCacheKey = FillStyle.INSTANCE;
                session.drawPath(memoryCache, memoryCacheKey);
            } else {
                Session.fillRect(session, ColorValues.DEFAULT_COLOR, packedValue, 0.0F, 0, 122);
            }
        } finally {
            session.getDrawContext().transform.translate(-xOffsetNotation, -yOffsetNotation);
        }
    }
}
