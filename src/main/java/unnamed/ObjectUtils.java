package unnamed;

import kotlinx.coroutines.internal.Symbol;

/**
 * Shared marker values.
 */
public final class ObjectUtils {
    /**
     * The exceptions holder of a job state once it is sealed: no more exceptions are added.
     */
    public static final Symbol SEALED = new Symbol("SEALED");

    private ObjectUtils() {
    }
}
