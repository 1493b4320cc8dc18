/*
 * Runtime exception that carries a database event code alongside its cause, and getCause returns
 * the cause from its own field.
 */
package unnamed;

public final class WrappedException extends RuntimeException
{
    public final DatabaseEvent errorCode;
    public final Throwable cause;

    public WrappedException( DatabaseEvent errorCode, Throwable cause )
    {
        super( cause );
        this.errorCode = errorCode;
        this.cause = cause;
    }

    @Override
    public Throwable getCause()
    {
        return cause;
    }
}
