package unnamed;

/**
 * A row of WorkManager's SystemIdInfo table: the id of the system job (JobScheduler job or alarm)
 * that runs one generation of a work spec.
 */
public final class WorkTagRecord {
    public final String workSpecId;
    public final int generation;
    public final int jobId;

    public WorkTagRecord(String workSpecId, int generation, int jobId) {
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.jobId = jobId;
    }
}
