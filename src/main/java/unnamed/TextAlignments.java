package unnamed;

import android.text.Layout.Alignment;
import kotlin.jvm.internal.Intrinsics;

public abstract class TextAlignments {
    /**
     * The alignment to use for text that should be aligned to the left edge
     * of the container view.
     */
    public static final Alignment leftAlignment;
    /**
     * The alignment to use for text that should be aligned to the right edge
     * of the container view.
     */
    public static final Alignment rightAlignment;

    static {
        // Both constants are looked up by name rather than referenced directly. Either one falls
        // back to ALIGN_NORMAL when no value with that name exists.
        Alignment[] values = Alignment.values();
        Alignment left = Alignment.ALIGN_NORMAL;
        Alignment right = Alignment.ALIGN_NORMAL;
        for (Alignment alignment : values) {
            if (Intrinsics.areEqual(alignment.name(), "ALIGN_LEFT")) {
                left = alignment;
            } else if (Intrinsics.areEqual(alignment.name(), "ALIGN_RIGHT")) {
                right = alignment;
            }
        }
        leftAlignment = left;
        rightAlignment = right;
    }
}
