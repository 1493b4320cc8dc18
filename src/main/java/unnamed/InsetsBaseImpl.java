package unnamed;

import android.view.WindowInsets;

/**
 * The implementation of window insets over the platform's WindowInsets (WindowInsetsCompat's
 * Impl): platformInsets are the wrapped insets, stableInsets and cutout the values read from them
 * so far, host the insets object it belongs to.
 */
public class InsetsBaseImpl {
    public final InsetsHolder host;
    public final WindowInsets platformInsets;
    public InsetsBounds stableInsets;
    public DisplayCutoutCompat cutout;

    public InsetsBaseImpl(InsetsHolder host, WindowInsets insets) {
        this.host = host;
        this.platformInsets = insets;
    }

    /** A copy of other's state for another host. */
    public InsetsBaseImpl(InsetsHolder host, InsetsBaseImpl other) {
        this(host, new WindowInsets(other.platformInsets));
        this.stableInsets = other.stableInsets;
        this.cutout = other.cutout;
    }

    public InsetsHolder consumeDisplayCutout() {
        return host;
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public InsetsBounds getSystemWindowInsets() {
        return InsetsBounds.of(platformInsets.getSystemWindowInsetLeft(), platformInsets.getSystemWindowInsetTop(),
                platformInsets.getSystemWindowInsetRight(), platformInsets.getSystemWindowInsetBottom());
    }

    public InsetsBounds getMandatorySystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public InsetsBounds getSystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public InsetsBounds getTappableElementInsets() {
        return getSystemWindowInsets();
    }

    /** The insets reduced by the given amounts on each edge. */
    public InsetsHolder inset(int left, int top, int right, int bottom) {
        return InsetsHolder.wrap(null, platformInsets.inset(left, top, right, bottom));
    }
}
