package unnamed;

import androidx.compose.runtime.CompositionContext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function references bound to a receiver that R8 merged into one class, told apart by kind; kind
 * 0 (the one built) is a Compose composition context's scheduleFrameEndCallback: invoked with an
 * action, it schedules that action for the end of the next frame and returns the cancellation
 * handle.
 */
public final class BoundMethodReference extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    public BoundMethodReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object action) {
        return ((CompositionContext) getBoundReceiver()).scheduleFrameEndCallback((Function0) action);
    }
}
