package unnamed;

/**
 * Identifies one generation of a WorkManager work spec (WorkGenerationalId): the work spec id and
 * how many times the spec was updated. Equal ids name the same generation of the same work.
 */
public final class WorkIdentity {
    public final String workSpecId;
    public final int generation;

    public WorkIdentity(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WorkIdentity)) {
            return false;
        }
        WorkIdentity that = (WorkIdentity) other;
        return workSpecId.equals(that.workSpecId) && generation == that.generation;
    }

    @Override
    public int hashCode() {
        return workSpecId.hashCode() * 31 + generation;
    }

    @Override
    public String toString() {
        return "WorkGenerationalId(workSpecId=" + workSpecId + ", generation=" + generation + ')';
    }
}
