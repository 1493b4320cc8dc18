package unnamed;

import android.view.Choreographer;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final Listener2 continuation;
    public final UnaryFunction block;

    public FrameCallbackAdapter(Listener2 completion, scheduler dispatchDrainCount, UnaryFunction startNextProcessingPass) {
        this.continuation = completion;
        this.block = startNextProcessingPass;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        UnaryFunction block = this.block;
        Object result;
        try {
            result = block.invoke((long) frameTimeNanos);
        } catch (Throwable throwable) {
            result = new FailureResult(throwable);
        }
        this.continuation.resumeWith(result);
    }
}
