/*
 * Delayed task that, when it runs after its deadline, resumes the stored continuation with Unit
 * through resumeUndispatched on the given dispatcher. The deadline itself is kept by DelayedTask.
 */
package unnamed;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.Unit;

public final class DeferredDrawTask extends DelayedTask {

    public final CancellableContinuation drawer;
    public final CoroutineDispatcher node;

    public DeferredDrawTask(CoroutineDispatcher node, long deadline, CancellableContinuation drawer) {
        super(deadline);
        this.node = node;
        this.drawer = drawer;
    }

    @Override
    public void run() {
        drawer.resumeUndispatched(node, Unit.INSTANCE);
    }

    @Override
    public String toString() {
        return super.toString() + drawer;
    }
}
