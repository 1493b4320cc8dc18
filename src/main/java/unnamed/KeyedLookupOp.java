/*
 * Singleton operation that reads its first argument as a ComposeScopeUpdate and looks that key up
 * in the op state's scope map.
 */
package unnamed;

import androidx.collection.MutableScatterMap;

public final class KeyedLookupOp extends AbstractOp {
    public static final KeyedLookupOp INSTANCE = new KeyedLookupOp(0, 1, 1);

    @Override
    public final void execute(OpContext opContext, SlotWriter slotWriter, Tracer tracer, OpState opState, Aggregator aggregator) {
        ComposeScopeUpdate composeScopeUpdate = (ComposeScopeUpdate) opContext.argument(0);
        MutableScatterMap scope = opState.scope;
        // A null scope map skips the lookup entirely.
        if (scope != null) {
            Object value = scope.get(composeScopeUpdate);
        }
    }

    public KeyedLookupOp(int i, int j, int k) {
        super(i, j, k);
    }
}
