/*
 * Continuation for RequestClient.send: each resume records the result, sets the sign bit of label
 * and calls send again with null arguments and this object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CoroutineContinuation extends ContinuationImpl {
    public final RequestClient outer;
    public RequestClient owner;
    public String url;
    public String method;
    public String contentType;
    public RequestOptions options;
    public int offset;
    public int length;
    public Object result;
    public int label;

    public CoroutineContinuation(final RequestClient outer, final Continuation continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The OR keeps the existing label bits and sets only the sign bit.
        this.label |= Integer.MIN_VALUE;
        return RequestClient.send(this.outer, null, null, null, null, this);
    }
}
