package unnamed;

/**
 * Listener of a tutorial overlay ({@link CaptureOverlay}), plus the colour conversions the ui
 * package's Compose views use.
 */
public abstract class DatabaseQueries {

    /**
     * The target was tapped. The default closes the overlay as handled; listeners that act on the
     * tap call {@link CaptureOverlay#setHandled(boolean)} themselves.
     */
    public void handle(CaptureOverlay overlay) {
        overlay.setHandled(true);
    }

    /** The overlay is gone, whatever closed it. */
    public void release(CaptureOverlay overlay) {
    }

    /** A tap inside the target circle. */
    public void onDismissTarget(CaptureOverlay overlay) {
        handle(overlay);
    }

    /** A tap on the description area around the target; nothing by default. */
    public void onActivateTarget() {
    }

    /** A long press on the target counts as a tap. */
    public void onSelectionLongClick(CaptureOverlay overlay) {
        handle(overlay);
    }

    /**
     * An ARGB int as a Compose colour value (the ULong packing of
     * androidx.compose.ui.graphics.Color: sRGB colours keep the ARGB bits in the high 32 bits).
     */
    public static long fromArgbInt(int argb) {
        return ((long) argb) << 32;
    }

    /** An ARGB value given as a long (0xAARRGGBB) as a Compose colour value. */
    public static long fromArgbLong(long argb) {
        return fromArgbInt((int) argb);
    }

    /** The pair of the two values, as Kotlin's {@code first to second}. */
    public static Pair2 pairOf(Object first, Object second) {
        return new Pair2(first, second);
    }
}
