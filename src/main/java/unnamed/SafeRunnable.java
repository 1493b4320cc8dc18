package unnamed;

/**
 * run calls execute and catches any Exception. The exception goes to errorCallback when one is set
 * and is dropped when none is.
 */
public abstract class SafeRunnable implements Runnable {

    public final Sender errorCallback;

    public SafeRunnable() {
        this.errorCallback = null;
    }

    /**
     * Constructs a Runnable with an error callback.
     *
     * @param errorCallback The callback to be invoked when an exception is thrown inside a Runnable.
     */
    public SafeRunnable(final Sender errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public final void run() {
        try {
            this.execute();
        } catch (final Exception ex) {
            Sender errorCallback = this.errorCallback;
            if (errorCallback != null) {
                errorCallback.reportError(ex);
            }
        }
    }

    public abstract void execute();
}
