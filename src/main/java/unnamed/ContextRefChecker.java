package unnamed;

import java.lang.ref.WeakReference;

/**
 * Tells whether a weakly held context is still there.
 */
public final class ContextRefChecker {
    private ContextRefChecker() {
    }

    public static boolean isValid(WeakReference reference) {
        return reference.get() != null;
    }
}
