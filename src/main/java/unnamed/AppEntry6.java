/*
 * Pairs a display label with its ResolveInfo; toString returns the label.
 */
package unnamed;

import android.content.pm.ResolveInfo;

public final class AppEntry6 {
    public String label;
    public ResolveInfo resolveInfo;

    @Override
    public final String toString() {
        return this.label;
    }
}
