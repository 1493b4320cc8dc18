package unnamed;

import androidx.work.impl.model.WorkSpec;

/**
 * Static helpers that R8 merged into one class; here WorkManager's generational id of a work spec.
 */
public abstract class NodeFilter {

    /** The id and generation of the work spec. */
    public static WorkIdentity toWorkIdentity(WorkSpec spec) {
        return new WorkIdentity(spec.id, spec.getGeneration());
    }
}
