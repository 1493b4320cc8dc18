/*
 * Runs tasks by switching on kind: kind 0 and any unlisted kind post to a LooperHandler, kind 1
 * wraps the task and hands it to another Executor, and kind 2 posts to the Handler stored in a
 * ChannelHolder's value. The no-argument constructor sets kind 3 with a handler on the main
 * looper, so its tasks take the default branch.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class DispatchingExecutor implements Executor {
    public final int kind;
    public final Object target;

    public DispatchingExecutor() {
        this.kind = 3;
        LooperHandler looperHandler = new LooperHandler(Looper.getMainLooper());
        Looper.getMainLooper();
        this.target = looperHandler;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((LooperHandler) target).post(runnable);
                break;
            case 1:
                ((Executor) target).execute(new WrappedRunnable(runnable, 1));
                break;
            case 2:
                ((Handler) ((ChannelHolder) target).value).post(runnable);
                break;
            default:
                ((LooperHandler) target).post(runnable);
                break;
        }
    }

    /**
     * The target's type must match the kind, because execute casts it by kind; a mismatch throws
     * ClassCastException when a task runs.
     */
    public DispatchingExecutor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public DispatchingExecutor(Looper looper) {
        this.kind = 0;
        this.target = new LooperHandler(looper, 3);
    }
}
