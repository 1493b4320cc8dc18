package unnamed;

import androidx.core.view.OnApplyWindowInsetsListener;

/**
 * A window-insets listener, as installed through {@link InsetsHelper}: androidx's
 * OnApplyWindowInsetsListener.
 */
public interface Updater extends OnApplyWindowInsetsListener {
}
