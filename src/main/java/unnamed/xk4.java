package unnamed;

import java.util.ConcurrentModificationException;

/**
 * Check failures of the Compose slot table.
 */
public final class xk4 {
    private xk4() {}

    /** The table changed while something iterated it. */
    public static void f() {
        throw new ConcurrentModificationException();
    }
}
