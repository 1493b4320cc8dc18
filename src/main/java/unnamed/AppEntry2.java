/*
 * Holds a label and resolved activity info; toString shows the label.
 */
package unnamed;

import android.content.pm.ResolveInfo;

public final class AppEntry2 {
    public String label;
    public ResolveInfo resolveInfo;

    @Override
    public final String toString() {
        return label;
    }
}
