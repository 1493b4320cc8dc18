package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public class ValueWaiter {

    public final jx waiterState = ChannelFactory.create(-1, 6, null);


    public final Object await(ContinuationImpl continuation) {
        return jx.H(this.waiterState, continuation);
    }

    public final void checkResult(Object object) {
        Object result2;
        // Any value other than a Failure counts as success, and the method returns normally.
        result2 = (this.waiterState).d(object);
        if(!(result2 instanceof Failure)) {
            result2 = null;
        }

        Failure failure = (Failure) result2;
        if(failure != null) {
            Throwable cause;
            // The cause stays null when the failure is not a FailureCause.
            if(!(failure instanceof FailureCause)) {
                cause = null;
            } else {
                cause = ((FailureCause) failure).cause;
            }

            // Raised as a checked Exception with no throws clause, so callers catching only
            // RuntimeException miss it.
            throw sneakyThrow(new Exception("WaiterWithValue.wait failed", cause));
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
