/*
 * Passes values between threads through one channel: checkResult offers a value with
 * trySendBlocking and throws if the send fails, while await suspends the calling coroutine until
 * receive yields a value.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.ChannelResult.Closed;
import kotlinx.coroutines.channels.ChannelResult.Failed;
import kotlinx.coroutines.channels.ChannelsKt;

public class ValueWaiter {

    public final Channel waiterState = ChannelKt.Channel(-1, BufferOverflow.SUSPEND, null);


    public final Object await(ContinuationImpl continuation) {
        return this.waiterState.receive(continuation);
    }

    public final void checkResult(Object object) {
        Object result;
        result = ChannelsKt.trySendBlocking(this.waiterState, object);
        // Only a Failed result is kept; a successful send becomes null, so the check below passes.
        if(!(result instanceof Failed)) {
            result = null;
        }

        Failed failure = (Failed) result;
        if(failure != null) {
            Throwable cause;
            // A closed channel supplies its close cause; any other failure throws with no cause.
            if(!(failure instanceof Closed)) {
                cause = null;
            } else {
                cause = ((Closed) failure).cause;
            }

            // The Exception is checked, so it goes through sneakyThrow, whose RuntimeException
            // return type only lets this line be written as a throw.
            throw sneakyThrow(new Exception("WaiterWithValue.wait failed", cause));
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
