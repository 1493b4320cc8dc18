package unnamed;

import android.view.Choreographer;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Dispatchers;

/**
 * kind decides how payload is cast in doFrame: 0 as Runnable, 1 as a CancellableContinuation that is
 * resumed on the main dispatcher with the frame time.
 */
public final class FrameTask implements Choreographer.FrameCallback { public final Object payload; public final int kind;

    public FrameTask(Runnable runnable, int i) {
        this.kind = i;
        this.payload = runnable;
    }

    @Override
    public final void doFrame(long j) {
        switch (this.kind) {
            case 0:
                ((Runnable) this.payload).run();
                return;
            case 1:
                CancellableContinuation listener2 = (CancellableContinuation) this.payload;
                Dispatchers executor2 = Dispatchers.INSTANCE;
                listener2.resumeUndispatched(Dispatchers.getMain(), j);
                return;
        }
    }
}
