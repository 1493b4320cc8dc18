/*
 * Retries an object-field compare-and-swap through UnsafeCas. It returns true once a swap succeeds
 * and false once the field no longer holds expected, and keeps looping while the field still does.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class UnsafeCasLoops {
    public static boolean compareAndSetObjectLoop(Unsafe unsafe, CasTarget holder, long field, Object expected, Object newValue) {
        while (true) {
            if (UnsafeCas.compareAndSwapObject(unsafe, holder, field, expected, newValue)) {
                return true;
            }
            if (unsafe.getObject(holder, field) != expected) {
                return false;
            }
        }
    }
}
