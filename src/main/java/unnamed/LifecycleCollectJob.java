package unnamed;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Job;

/**
 * Launched blocks of a window's recomposer, told apart by kind. Kind 5 is what a window
 * lifecycle's ON_CREATE launches: it runs the recomposer's work loop (host); when the loop ends,
 * fails or is canceled, the job that ran beside it (scaleJob's value, a Job, if any) is canceled
 * and the observer leaves the lifecycle of source.
 */
public final class LifecycleCollectJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FlowCollector3 scaleJob;
    public final FlowHost host;
    public final LifecycleOwner source;
    public final LifecycleEventObserver observer;
    public final int kind;
    public int label;

    public LifecycleCollectJob(FlowCollector3 scaleJob, FlowHost host, LifecycleOwner source, LifecycleEventObserver observer, Continuation continuation, int kind) {
        super(2, continuation);
        this.scaleJob = scaleJob;
        this.host = host;
        this.source = source;
        this.observer = observer;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LifecycleCollectJob(scaleJob, host, source, observer, completion, kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LifecycleCollectJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        if (kind != 5) {
            throw new IllegalStateException("LifecycleCollectJob kind " + kind + " has no block");
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        try {
            switch (label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    label = 1;
                    if (host.runRecomposeAndApplyChanges(this) == suspended) {
                        return suspended;
                    }
                    break;
                case 1:
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (Throwable failure) {
            finish();
            throw failure;
        }
        finish();
        return Unit.INSTANCE;
    }

    private void finish() {
        if (scaleJob != null && scaleJob.value instanceof Job) {
            ((Job) scaleJob.value).cancel(null);
        }
        source.getLifecycle().removeObserver(observer);
    }
}
