/*
 * A Throwable that carries a numeric code. fillInStackTrace returns without recording a stack, so
 * creating one is cheap.
 */
package unnamed;

public final class ErrorWithCode extends Throwable {
    public final int code;

    public ErrorWithCode(String message, int code) {
        super(message);
        this.code = code;
    }

    @Override
    public final Throwable fillInStackTrace() {
        return this;
    }
}
