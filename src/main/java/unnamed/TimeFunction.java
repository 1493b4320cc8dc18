package unnamed;

import androidx.compose.ui.graphics.drawscope.DrawScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One-argument lambdas with a packed colour, told apart by kind. Kind 1 paints a glass surface
 * (a DrawScope) with the colour, as the tab bar's surface tint.
 */
public final class TimeFunction implements Function1 {
    public final int kind;
    public final long color;

    public TimeFunction(int kind, long color) {
        this.kind = kind;
        this.color = color;
    }

    @Override
    public Object invoke(Object obj) {
        if (kind == 1) {
            ComposeInterop.fillRect((DrawScope) obj, color, 1.0f);
            return Unit.INSTANCE;
        }
        throw new IllegalStateException("TimeFunction kind " + kind);
    }
}
