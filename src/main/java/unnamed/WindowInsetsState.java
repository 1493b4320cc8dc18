package unnamed;

import android.view.WindowInsets;

/**
 * Window insets as androidx.core's WindowInsetsCompat keeps them: the platform insets and the
 * implementation that answers for them.
 */
public class WindowInsetsState {
    public final WindowInsets platform;
    public final InsetsImpl impl;

    public WindowInsetsState(WindowInsets platform) {
        this.platform = platform;
        this.impl = new InsetsImpl(this);
    }
}
