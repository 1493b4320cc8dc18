package unnamed;

/**
 * A handler of a job's completion: whether it also runs on cancellation (canHandle), and what
 * it does with the failure that ended the job.
 */
public abstract class CompletionListener {
    public abstract boolean canHandle();

    public abstract void onFailure(Throwable cause);
}
