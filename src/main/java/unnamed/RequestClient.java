package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A client whose suspending send (url, method, content type, options) CoroutineContinuation
 * re-enters.
 */
public abstract class RequestClient {
    public abstract Object send(Object url, Object method, Object contentType, Object options, Continuation continuation);

    /**
     * Re-enters the client's suspending send with the given arguments and continuation.
     */
    public static Object send(RequestClient client, Object url, Object method, Object contentType, Object options,
            Continuation continuation) {
        return client.send(url, method, contentType, options, continuation);
    }
}
