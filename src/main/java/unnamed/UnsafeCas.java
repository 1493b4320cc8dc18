package unnamed;

import sun.misc.Unsafe;

public abstract class UnsafeCas {

    // Retries while the field still holds the expected value, so a spurious failure is not reported.
    public static boolean casReference(Unsafe unsafe, com.google.common.util.concurrent.a future, long offset, Object expect, Object update) {
        do {
            if (unsafe.compareAndSwapObject(future, offset, expect, update)) {
                return true;
            }
        } while (unsafe.getObject(future, offset) == expect);
        // Reached only once the field holds something other than expect.
        return false;
    }

    /** One compare-and-swap of the reference field at offset in holder. */
    public static boolean compareAndSwapObject(Unsafe unsafe, Object holder, long offset, Object expect, Object update) {
        return unsafe.compareAndSwapObject(holder, offset, expect, update);
    }
}
