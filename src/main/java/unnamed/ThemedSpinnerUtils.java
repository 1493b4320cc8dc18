/*
 * Sets a spinner adapter's drop-down theme only when it differs from the current one, and the
 * comparison goes through Objects.equals so null themes are handled.
 */
package unnamed;

import android.content.res.Resources;
import android.widget.ThemedSpinnerAdapter;

import java.util.Objects;

public abstract class ThemedSpinnerUtils {

    public static void applyDropDownTheme(
            ThemedSpinnerAdapter adapter, Resources.Theme theme) {
        if (!Objects.equals(adapter.getDropDownViewTheme(), theme)) {
            adapter.setDropDownViewTheme(theme);
        }
    }
}
