/*
 * Adapts an Android Handler to the Executor interface, so each submitted command is posted to the
 * handler's queue and runs on its thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        // The command runs later in queue order, never inline, even when execute is called from
        // the handler's own thread.
        handler.post(command);
    }
}
