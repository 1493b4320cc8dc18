/*
 * Stateless singleton function: given a CallSource, it starts a job through LocationStoreProvider
 * with a new SuspendingCallContinuation for that source and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StartJobAction extends LambdaBase implements Function1 {
    public static final StartJobAction INSTANCE = new StartJobAction();

    public StartJobAction() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        CallSource scopeContext = (CallSource) obj;
        // A null argument fails fast here with NullPointerException.
        scopeContext.getClass();
        LocationStoreProvider.startJob(new SuspendingCallContinuation(scopeContext, null), true);
        return Unit.INSTANCE;
    }
}
