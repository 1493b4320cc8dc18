package unnamed;

import libcore.io.Memory;

public abstract class NativeMemoryConstants {
    /**
     * ZERO is always 0.
     */
    public static final int ZERO;
    static {
        ZERO = 0;
        Class<Memory> memoryClass = Memory.class;
        Class<Memory> memoryClassAgain = Memory.class;
    }

    /** Offset of the first element of a byte array, -1 where Unsafe is not available. */
    public static final int BASE_OFFSET = UnsafeAccess.AVAILABLE ? UnsafeAccess.arrayBaseOffset() : -1;
}
