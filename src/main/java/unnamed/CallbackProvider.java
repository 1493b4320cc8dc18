package unnamed;

import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function1;

/**
 * Holds the callback that a session's new range is reported to, as a Compose state read when the
 * update runs (it may be null: nothing is reported then).
 */
public final class CallbackProvider {
    public final State<Function1> callbackState;

    public CallbackProvider(State<Function1> callbackState) {
        this.callbackState = callbackState;
    }
}
