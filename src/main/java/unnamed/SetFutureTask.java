/*
 * Completes future with the value that a.j derives from source, but only while this task is still
 * the future's pending value. The compare-and-set lets only one writer replace the value.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public final class SetFutureTask implements Runnable {

    public final AbstractFutureBase future;
    public final ListenableFuture source;

    public SetFutureTask(final AbstractFutureBase future, final ResultFuture source) {
        this.future = future;
        this.source = source;
    }

    @Override
    public void run() {
        // Only act while this task is still the pending value of the future.
        if (this.future.value != this) {
            return;
        }
        final Object res = com.google.common.util.concurrent.a.j(this.source);
        // If another path already replaced the value, the swap fails and a.f is not called.
        if (FutureSupport.atomicHelper.compareAndSetValue(this.future, this, res)) {
            com.google.common.util.concurrent.a.f(this.future, false);
        }
    }
}
