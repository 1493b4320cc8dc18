package unnamed;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;

/**
 * A job whose children may fail without cancelling it, as isRecoverable decides for each failure.
 */
public abstract class SupervisorJobBase extends JobImpl {
    public SupervisorJobBase(Job parent) {
        super(parent);
    }

    /**
     * Whether a child's failure with this cause cancels this job too.
     */
    public abstract boolean isRecoverable(Throwable cause);

    @Override
    public boolean childCancelled(Throwable cause) {
        return isRecoverable(cause) && super.childCancelled(cause);
    }
}
