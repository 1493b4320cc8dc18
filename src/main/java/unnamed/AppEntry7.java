/*
 * Holds a display label together with its ResolveInfo, and toString returns only the label.
 */
package unnamed;

import android.content.pm.ResolveInfo;

public final class AppEntry7 {
    public String label;
    public ResolveInfo resolveInfo;

    public final String toString() {
        return this.label;
    }
}
