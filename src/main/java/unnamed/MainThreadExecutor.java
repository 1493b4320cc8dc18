package unnamed;

import java.util.concurrent.Executor;

/**
 * An executor of the arch-core task executor under the name R8 gave it; kind 0 runs each task on
 * the main thread through MainThreadPoster.
 */
public final class MainThreadExecutor implements Executor {
    public final int kind;

    public MainThreadExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable runnable) {
        switch (kind) {
            case 0:
                MainThreadPoster.getInstance().post(runnable);
                return;
            default:
                throw new IllegalStateException("nj kind " + kind + " has no case");
        }
    }
}
