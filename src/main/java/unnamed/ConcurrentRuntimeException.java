/*
 * Unchecked Android runtime exception that carries only a message string.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class ConcurrentRuntimeException extends AndroidRuntimeException {
    public ConcurrentRuntimeException(String str) {
        super(str);
    }
}
