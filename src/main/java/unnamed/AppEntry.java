/*
 * Pairs a label with resolved intent info; toString gives the label for display.
 */
package unnamed;

import android.content.pm.ResolveInfo;

public final class AppEntry {

    public String label;
    public ResolveInfo resolveInfo;

    @Override
    public final String toString() {
        return label;
    }
}
