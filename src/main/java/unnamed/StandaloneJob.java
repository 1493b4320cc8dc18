package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/**
 * A coroutine whose result nobody awaits (kotlinx.coroutines' StandaloneCoroutine): a failure
 * that no parent takes goes to the context's exception handler.
 */
public final class StandaloneJob extends CoroutineBase {
    public StandaloneJob(CoroutineContext context, boolean active) {
        super(context, active);
    }

    @Override
    protected boolean handleJobException(Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), exception);
        return true;
    }
}
