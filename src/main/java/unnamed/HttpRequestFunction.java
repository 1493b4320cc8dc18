/*
 * Sends one POST per call and returns a CompletableResultCode that completes later. apply takes a
 * stream writer and an event sequence and does no work once the shared state is cancelled.
 * Otherwise it looks up the table entry for the sequence and builds the request from the config's
 * URL, headers and body writer. The call is enqueued inside a scope whose context has
 * TRANSACTIONAL set to TRUE. Two ResponseCallbacks that share the returned code receive the
 * outcome.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BiFunction;

import io.opentelemetry.sdk.common.CompletableResultCode;

import okhttp3.Request;

public final class HttpRequestFunction implements BiFunction {
    public final CallState state;

    public HttpRequestFunction(CallState callState) {
        this.state = callState;
    }

    @Override
    public final Object apply(Object writerArg, Object sequenceArg) {
        try {
            StreamWriter provenance = (StreamWriter) writerArg;
            int eventSequence = ((Integer) sequenceArg).intValue();
            CallState state = this.state;
            // Cancellation is checked only here; a cancel after this point does not stop the
            // request.
            if (state.cancelled.get()) {
                return CachedResult.PENDING;
            }
            EntrySource handler = state.handler;
            // The entry for this sequence is wrapped once and shared by both response callbacks.
            CallbackDispatcher responseCallback = new CallbackDispatcher(27, handler.table.getEntryAt(eventSequence));
            CompletableResultCode requestBody = new CompletableResultCode();
            RequestConfig config = state.config;
            int formatVersion = provenance.getFormatVersion();
            // Both callbacks share requestBody, which is the code returned below, and they differ
            // only by their id, 0 or 1.
            ResponseCallback responseCallback2 = new ResponseCallback(state, requestBody, responseCallback, 0);
            ResponseCallback responseCallback3 = new ResponseCallback(state, requestBody, responseCallback, 1);
            // A null config fails here with NullPointerException, before any builder call.
            config.getClass();
            Request.Builder header = new Request.Builder().url(config.url);
            ((Map) config.headers.get()).forEach(new DispatchingConsumer(4, header));
            // The body writer encodes the stream with the format version read above.
            RequestBodyWriter writer = new RequestBodyWriter(provenance, formatVersion, config.body);
            header.post(writer);
            ScopeKey current = ScopeKey.current();
            ContextElementKey contextElementKey = ContextKeys.TRANSACTIONAL;
            Boolean bool = Boolean.TRUE;
            // For example, slots [A, a] without the key grow to [A, a, TRANSACTIONAL, TRUE]. Slots
            // that already map the key to TRUE keep the same ScopeKey instance.
            int i = 0;
            // Slots hold key/value pairs; set the key to TRUE, copying the array instead of mutating it
            while (true) {
                Object[] slots = current.slots;
                if (i >= slots.length) {
                    Object[] grownSlots = Arrays.copyOf(slots, slots.length + 2);
                    grownSlots[grownSlots.length - 2] = contextElementKey;
                    grownSlots[grownSlots.length - 1] = bool;
                    current = new ScopeKey(grownSlots);
                    break;
                }
                if (slots[i] == contextElementKey) {
                    int valueIndex = i + 1;
                    if (slots[valueIndex] != bool) {
                        Object[] copiedSlots = slots.clone();
                        copiedSlots[valueIndex] = bool;
                        current = new ScopeKey(copiedSlots);
                    }
                    break;
                }
                i += 2;
            }
            ScopeManager scopeManager = ScopeSupport.current;
            // The scope stays entered only around enqueue. If closing also fails, that error is
            // added as suppressed, so the call error is the one rethrown.
            AutoCloseable enter = scopeManager.enter(current);
            try {
                // enqueue returns without waiting for the response, so the returned code can still
                // be incomplete when apply returns.
                config.client.newCall(header.build()).enqueue(new CallbackAdapter(22, responseCallback3, responseCallback2));
            } catch (Throwable callError) {
                try {
                    enter.close();
                } catch (Throwable closeError) {
                    callError.addSuppressed(closeError);
                }
                throw callError;
            }
            enter.close();
            return requestBody;
        } catch (Throwable error) {
            // Any failure above, including a ClassCastException from the argument casts, leaves
            // apply as it is.
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
