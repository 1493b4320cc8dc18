package unnamed;

import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsPropertyKey;

/**
 * Semantics action keys that semantics nodes read (Compose SemanticsActions): boundsKey is the
 * click action, whose presence widens a node's touch bounds to the minimum touch target.
 */
public final class ModifierKeys {
    private ModifierKeys() {}

    public static final SemanticsPropertyKey boundsKey = SemanticsActions.INSTANCE.getOnClick();
}
