package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Window insets as androidx.core's WindowInsetsCompat keeps them: the platform insets they wrap.
 */
public class InsetsHolder {
    public final WindowInsets platform;
    /** The implementation that answers the queries of the insets by type (WindowInsetsCompat's mImpl). */
    public final InsetsImplBase insets;

    public InsetsHolder(WindowInsets platform) {
        this.platform = platform;
        this.insets = new InsetsImplBase(this, platform);
    }

    /** Wraps the platform insets that reached the view (the view may be null). */
    public static InsetsHolder create(View view, WindowInsets insets) {
        return new InsetsHolder(insets);
    }

    /** The same as create. */
    public static InsetsHolder wrap(View view, WindowInsets insets) {
        return create(view, insets);
    }

    /** The system-window inset at the bottom, in pixels. */
    public int getBottom() {
        return platform.getSystemWindowInsetBottom();
    }

    /** The system-window inset at the left, in pixels. */
    public int getLeft() {
        return platform.getSystemWindowInsetLeft();
    }

    /** The system-window inset at the right, in pixels. */
    public int getRight() {
        return platform.getSystemWindowInsetRight();
    }
}
