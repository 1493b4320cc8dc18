package unnamed;

import android.view.View;

/**
 * Small view helpers of the world-clock configuration screens.
 */
public final class ViewHelpers {

    private ViewHelpers() {
    }

    /**
     * Sets the view's visibility and returns a builder that starts with prefix, for the message
     * that follows, for example a spinner hidden and "Failed to get location: " plus the error.
     */
    public static StringBuilder setVisibilityAndBuild(View view, int visibility, String prefix) {
        view.setVisibility(visibility);
        return new StringBuilder(prefix);
    }
}
