package unnamed;

import android.view.Choreographer;

/**
 * kind decides how payload is cast in doFrame: 0 as Runnable.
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
        }
    }
}
