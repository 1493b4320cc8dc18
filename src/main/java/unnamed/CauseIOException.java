/*
 * Wraps any throwable as a checked IOException, keeping it as the cause.
 */
package unnamed;

import java.io.IOException;

public final class CauseIOException extends IOException {

    public CauseIOException(Throwable cause) {
        super(cause);
    }
}
