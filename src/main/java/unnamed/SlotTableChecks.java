package unnamed;

import java.util.ConcurrentModificationException;

/**
 * Check failures of the Compose slot table.
 */
public final class SlotTableChecks {
    private SlotTableChecks() {}

    /** The table changed while something iterated it. */
    public static void f() {
        throw new ConcurrentModificationException();
    }
}
