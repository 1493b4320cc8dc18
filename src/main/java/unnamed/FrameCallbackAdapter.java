/*
 * Bridges a Choreographer frame to a suspended coroutine. When a frame arrives, doFrame runs the
 * stored block with the frame time in nanoseconds. It then resumes the continuation with the
 * block's return value, or with a Result.Failure wrapping anything the block threw.
 */
package unnamed;

import android.view.Choreographer;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final Continuation continuation;
    public final Function1 block;

    public FrameCallbackAdapter(Continuation completion, scheduler dispatchDrainCount, Function1 startNextProcessingPass) {
        this.continuation = completion;
        this.block = startNextProcessingPass;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        Function1 block = this.block;
        Object result;
        try {
            result = block.invoke(frameTimeNanos);
        } catch (Throwable throwable) {
            result = new Result.Failure(throwable);
        }
        this.continuation.resumeWith(result);
    }
}
