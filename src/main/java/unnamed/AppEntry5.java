/*
 * Pairs a label with a ResolveInfo; toString returns the label for display.
 */
package unnamed;

import android.content.pm.ResolveInfo;

final public class AppEntry5 {
    public String label;
    public ResolveInfo resolveInfo;

    @Override
    public final String toString() {
        return label;
    }
}
