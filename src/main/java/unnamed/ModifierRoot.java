package unnamed;

import androidx.compose.ui.Modifier;

/** The empty modifier that chains start from (Compose's Modifier companion). */
public final class ModifierRoot {
    private ModifierRoot() {
    }

    public static final Modifier INSTANCE = Modifier.Companion;
}
