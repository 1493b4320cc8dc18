package unnamed;

import androidx.compose.ui.Modifier;

/** Padding modifiers with the padding in dp (Compose's Modifier.padding). */
public final class SharedHelpers {
    private SharedHelpers() {
    }

    public static Modifier paddingAll(Modifier modifier, float all) {
        return ComposeInterop.padding(modifier, all);
    }

    public static Modifier paddingSymmetric(Modifier modifier, float horizontal, float vertical) {
        return ComposeInterop.padding(modifier, horizontal, vertical);
    }
}
