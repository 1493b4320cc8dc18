package unnamed;

import java.util.Objects;

/**
 * Helpers of the window-insets implementations.
 */
public final class InsetsBase {
    private InsetsBase() {
    }

    /** Whether two cutouts of insets are equal, both absent counting as equal. */
    public static boolean equalsCutout(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
