package unnamed;

import android.view.View;

/**
 * An accessibility action run on a view (AndroidX's AccessibilityViewCommand without its
 * arguments); it returns whether the action was handled.
 */
public interface ConfigSource {
    boolean advancePager(View view);
}
