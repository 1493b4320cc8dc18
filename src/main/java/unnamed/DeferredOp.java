package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Visits the slots of a group that is leaving the slot table (a lambda of Compose's
 * removeCurrentGroup), with the slot index and the value: kind 4 has state forget each remembered
 * value and releases each recompose scope.
 */
public final class DeferredOp implements Function2<Object, Object, Object> {
    public final int kind;
    public final OpState state;
    public final Tracer slots;

    public DeferredOp(int kind, OpState state, Tracer slots) {
        this.kind = kind;
        this.state = state;
        this.slots = slots;
    }

    @Override
    public Object invoke(Object slotIndex, Object value) {
        switch (kind) {
            case 4:
                if (value instanceof ComposeScopeUpdate) {
                    state.forgetting(value);
                } else if (value instanceof ScopeHandle) {
                    ((ScopeHandle) value).release();
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("DeferredOp kind " + kind);
        }
    }
}
