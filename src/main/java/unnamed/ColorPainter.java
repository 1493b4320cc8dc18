/*
 * Implements Hook by filling the drawing session with a color held in a Compose State. The color
 * is read as an ARGB int each time draw runs, and isActive returns false unconditionally.
 */
package unnamed;

import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function1;

public final class ColorPainter implements Hook {
    public final State colorState;

    public ColorPainter(State colorState) {
        this.colorState = colorState;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void draw(Session drawBackground, Request3 request,
            PointerEventHolder pointerEvent, Function1 block) {
        // getClass on each argument throws NullPointerException on null, so it serves as a null
        // check.
        drawBackground.getClass();
        request.getClass();
        // The State's value must be a Number, or this cast throws.
        Session.fillColor(drawBackground, DatabaseQueries.fromArgbInt(((Number) this.colorState.getValue()).intValue()), 0L, 0.0f, 0, 126);
    }
}
