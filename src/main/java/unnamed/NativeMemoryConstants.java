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
}
