package unnamed;

/**
 * concurrent-futures' CallbackToFutureAdapter.Completer: completes future, the future handed to
 * the caller (null once it was completed or collected).
 */
public final class FutureCompleter {
    public AbstractFutureBase future;

    public FutureCompleter(AbstractFutureBase future) {
        this.future = future;
    }

    /** Completes the future with value; false when it was already done. */
    public boolean set(Object value) {
        AbstractFutureBase target = this.future;
        boolean done = target != null && target.set(value);
        if (done) {
            this.future = null;
        }
        return done;
    }

    /** Fails the future with throwable; false when it was already done. */
    public boolean setException(Throwable throwable) {
        AbstractFutureBase target = this.future;
        boolean done = target != null && target.setException(throwable);
        if (done) {
            this.future = null;
        }
        return done;
    }
}
