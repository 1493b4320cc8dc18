/*
 * Pairs a resolved activity with a label, and toString returns that label for display.
 */
package unnamed;

import android.content.pm.ResolveInfo;

public final class AppEntry4 {
    public String label;
    public ResolveInfo resolveInfo;

    @Override
    public final String toString() {
        return this.label;
    }
}
