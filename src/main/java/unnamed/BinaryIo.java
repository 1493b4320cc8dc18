package unnamed;

/**
 * Static helpers of the Compose runtime and kotlinx.coroutines that R8 merged into one class;
 * ForwardingLayoutNode extends it only to share it, and the stack-trace frame of a composition
 * takes its source info under this name.
 */
public abstract class BinaryIo {
    /** The rectangle at offset (float bits of x high, y low) with size (width high, height low). */
    public static RectBounds rectOf(long offset, long size) {
        float left = Float.intBitsToFloat((int) (offset >> 32));
        float top = Float.intBitsToFloat((int) (offset & 4294967295L));
        return new RectBounds(left, top, left + Float.intBitsToFloat((int) (size >> 32)), top + Float.intBitsToFloat((int) (size & 4294967295L)));
    }
}
