package unnamed;

import android.view.View;

/**
 * Takes the window insets that reach a view and gives back the insets for its children
 * (androidx.core's OnApplyWindowInsetsListener, over {@link InsetsHolder}).
 */
public interface InsetsApplyListener {
    InsetsHolder onApplyWindowInsets(View view, InsetsHolder insets);
}
