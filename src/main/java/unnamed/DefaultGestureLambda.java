package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The default two-argument callbacks of the glass touch effects, chosen by kind: 7 is the
 * highlight position of a LiquidGlassEffect (size, touch offset) -> the touch offset itself;
 * 8 is a drag start the glass toggle needs no work for.
 */
public final class DefaultGestureLambda implements Function2 {
    public final int kind;

    public DefaultGestureLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object first, Object second) {
        switch (kind) {
            case 7:
                return second;
            case 8:
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("DefaultGestureLambda kind " + kind);
        }
    }
}
