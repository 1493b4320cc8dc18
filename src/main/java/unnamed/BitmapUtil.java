package unnamed;

import kotlinx.coroutines.internal.Symbol;

/**
 * Shared markers of the coroutine flows: ACQUIRED is what a taken state-flow slot holds before its
 * collector waits on it (StateFlow's NONE).
 */
public final class BitmapUtil {
    public static final Symbol ACQUIRED = new Symbol("NONE");

    private BitmapUtil() {
    }
}
