package unnamed;

public final class NonRecoverableJob extends SupervisorJobBase {
    public NonRecoverableJob(CoroutineJob parent) {
        super(parent);
    }

    /**
     * Every throwable counts as not recoverable, whatever its type.
     */
    @Override
    public final boolean isRecoverable(Throwable throwable) {
        return false;
    }
}
