/*
 * Coroutine continuation for DmSyncService.process. It keeps the resumed result and spilled
 * locals, and on resume re-enters process with itself so that process can continue from its saved
 * label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONException;

public final class DmContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public Object result;
    public int label;
    public final DmSyncService this$0;

    public DmContinuation(DmSyncService service, Continuation continuation) {
        super(continuation);
        this.this$0 = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label tells process that this continuation is being resumed
        // rather than newly created.
        this.label |= Integer.MIN_VALUE;
        int mode = DmSyncService.MODE;
        return this.this$0.process(null, null, this);
    }
}
