/*
 * Immutable holder for one Throwable; the constructor does not check it, so it may be null.
 */
package unnamed;

public final class ThrowableWrapper {
    public final Throwable throwable;

    public ThrowableWrapper(Throwable throwable) {
        this.throwable = throwable;
    }
}
