package unnamed;

import android.app.Activity;

/**
 * Something bound to the current activity when one becomes available.
 */
public interface ActivityBinding {
    void bind(Activity activity);
}
