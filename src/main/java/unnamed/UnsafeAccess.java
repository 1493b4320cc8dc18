package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * sun.misc.Unsafe where the runtime has it: field offsets and the base offset of byte arrays.
 * AVAILABLE is false where it can't be had, and nothing else may be called then.
 */
public final class UnsafeAccess {
    public static final Unsafe UNSAFE = find();
    public static final boolean AVAILABLE = UNSAFE != null;

    private static Unsafe find() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (Throwable t) {
            return null;
        }
    }

    public static long objectFieldOffset(Field field) {
        return UNSAFE.objectFieldOffset(field);
    }

    /** Offset of the first element of a byte array. */
    public static int arrayBaseOffset() {
        return UNSAFE.arrayBaseOffset(byte[].class);
    }
}
