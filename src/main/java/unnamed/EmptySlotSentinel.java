package unnamed;

import androidx.compose.runtime.Composer;

/**
 * The value a composer hands back for a slot that nothing was remembered in yet (Compose's
 * Composer.Empty).
 */
public final class EmptySlotSentinel {
    private EmptySlotSentinel() {
    }

    public static final Object EMPTY = Composer.Companion.getEmpty();
}
