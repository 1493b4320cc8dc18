/*
 * Choreographer callback that, on the next frame, runs a Runnable, resumes a suspended coroutine
 * with the frame time, or schedules a delayed widget update from a Context.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Dispatchers;

/**
 * kind decides how payload is cast in doFrame: 0 as Runnable, 1 as a CancellableContinuation that is
 * resumed on the main dispatcher with the frame time, any other value as Context.
 */
public final class FrameTask implements Choreographer.FrameCallback { public final Object payload; public final int kind;

    /**
     * The initializer argument is not kept; kind 2 sends the context to the default branch of
     * doFrame.
     */
    public FrameTask(ProfileInstallerInitializer profileInstallerInitializer, Context context) {
        this.kind = 2;
        this.payload = context;
    }

    public FrameTask(Runnable runnable, int kind) {
        this.kind = kind;
        this.payload = runnable;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        switch (this.kind) {
            case 0:
                ((Runnable) this.payload).run();
                return;
            case 1:
                CancellableContinuation listener2 = (CancellableContinuation) this.payload;
                Dispatchers executor2 = Dispatchers.INSTANCE;
                listener2.resumeUndispatched(Dispatchers.getMain(), frameTimeNanos);
                return;
            default:
                // An async handler on the main looper is not held back by sync barriers.
                Handler createAsync = Handler.createAsync(Looper.getMainLooper());
                // The delay is 5000 ms plus a random 0 to 999 ms, giving 5000 to 5999 ms; the max
                // with 1 keeps the random bound positive.
                int postWorkTimeoutMs =  new Random().nextInt(Math.max(1000, 1)) + 5000;
                createAsync.postDelayed(new WidgetUpdateTask9((Context) this.payload, 7), (long) postWorkTimeoutMs);
                return;
        }
    }
}
