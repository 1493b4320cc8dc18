/*
 * Holds the suspended state of HealthSyncWorker.doWork between resumptions: the saved Context in
 * L$0, the step reached in label, and the last result passed in.
 */
package unnamed;

import android.content.Context;

import com.renroza.liquidglass.widgets.services.HealthSyncWorker;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HealthSyncWorkerContinuation extends ContinuationImpl {
    public Context L$0;
    public int label;
    public Object result;
    public final HealthSyncWorker this$0;

    public HealthSyncWorkerContinuation(HealthSyncWorker healthSyncWorker, Continuation continuation) {
        super(continuation);
        this.this$0 = healthSyncWorker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label before re-entering doWork, following the Kotlin coroutine
        // convention that marks a resumption; the lower bits still hold the step.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.doWork(this);
    }
}
