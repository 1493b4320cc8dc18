package unnamed;

import android.view.View;

/**
 * Takes the window insets that reach a view and gives back the insets for its children
 * (androidx.core's OnApplyWindowInsetsListener, over {@link InsetsHolder}). The decompiled
 * listeners name that method onApplyWindowInsets or applyInsets; each implements one of the two,
 * and the other calls it.
 */
public interface InsetsApplyListener {
    default InsetsHolder onApplyWindowInsets(View view, InsetsHolder insets) {
        return applyInsets(view, insets);
    }

    default InsetsHolder applyInsets(View view, InsetsHolder insets) {
        return onApplyWindowInsets(view, insets);
    }
}
