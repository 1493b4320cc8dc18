/*
 * Clears a SessionHolder. invoke cancels any job the holder has, nulls its job and value fields,
 * and returns Unit.
 */
package unnamed;

import kotlinx.coroutines.JobSupport;

import kotlin.Unit;

public final class ClearSessionLambda extends LambdaBase implements ValueSupplier2 {
    public final SessionHolder owner;

    public ClearSessionLambda(SessionHolder sessionHolder) {
        super(0);
        this.owner = sessionHolder;
    }

    // Cancels the holder's running job and clears its state.
    @Override
    public final Object invoke() {
        SessionHolder sessionHolder = this.owner;
        // Locking on the holder makes the cancel and both clears one step for any other code
        // synchronized on the same holder.
        synchronized (sessionHolder) {
            JobSupport jobHandle = sessionHolder.job;
            if (jobHandle != null) {
                jobHandle.cancel(null);
            }
            sessionHolder.job = null;
            sessionHolder.value = null;
        }
        return Unit.INSTANCE;
    }
}
