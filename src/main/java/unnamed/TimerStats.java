package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A one-argument callback that does nothing unless an implementation says otherwise; NoOpCallback
 * is the layer block that placing a child without a layer uses (Compose DefaultLayerBlock).
 */
public interface TimerStats extends Function1<Object, Object> {
    @Override
    default Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
