/*
 * Error thrown with either a fixed or a given message. The int constructor ignores its argument.
 */
package unnamed;

// A not-implemented error.
public final class NotImplementedError extends Error {
    public NotImplementedError(int i) {
        super("An operation is not implemented.");
    }

    public NotImplementedError(String str) {
        super(str);
    }
}
