package unnamed;

import androidx.compose.ui.graphics.drawscope.DrawScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Draws a colour over a whole draw scope; kind is the blend mode (3: source over, so the
 * colour's own alpha shows the glass through).
 */
public final class TintCallback implements Function1<DrawScope, Unit> {
    public final int kind;
    public final long color;

    public TintCallback(int kind, long color) {
        this.kind = kind;
        this.color = color;
    }

    @Override
    public Unit invoke(DrawScope scope) {
        ComposeInterop.drawRect(scope, color, kind);
        return Unit.INSTANCE;
    }
}
