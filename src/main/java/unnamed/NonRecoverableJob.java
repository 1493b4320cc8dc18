/*
 * A supervisor job whose isRecoverable check rejects every throwable.
 */
package unnamed;

import kotlinx.coroutines.Job;

public final class NonRecoverableJob extends SupervisorJobBase {
    public NonRecoverableJob(Job parent) {
        super(parent);
    }

    @Override
    public final boolean isRecoverable(Throwable throwable) {
        return false;
    }
}
