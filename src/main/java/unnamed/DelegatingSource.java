/*
 * Adapts one of two database delegates to both StyleProvider and RequestDispatcher. The kind fixed
 * at construction decides how the untyped delegate is cast, so kind and delegate type must agree
 * or each call fails with a ClassCastException.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class DelegatingSource implements StyleProvider, RequestDispatcher {
    public final int kind;
    public final Object delegate;

    public DelegatingSource(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object dispatch(String sql, Function1 block, ContinuationImpl continuationImpl) {
        // Kind 0 means a DatabaseRunner; every other value, negatives included, is treated as a
        // DatabaseExecutor.
        switch (this.kind) {
            case 0:
                return ((DatabaseRunner) this.delegate).dispatch(sql, block, continuationImpl);
            default:
                return ((DatabaseExecutor) this.delegate).dispatch(sql, block, continuationImpl);
        }
    }

    @Override
    public final SqlDatabase getStyle() {
        switch (this.kind) {
            case 0:
                return ((DatabaseRunner) this.delegate).database;
            default:
                return ((DatabaseExecutor) this.delegate).database;
        }
    }
}
