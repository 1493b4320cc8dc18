package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;

/**
 * The measure policies of Compose's layout composables. row is a Row's (rowMeasurePolicy) with
 * its children centred vertically and placed by arrangement, Arrangement.Start when arrangement is
 * not a horizontal arrangement.
 */
public final class LayoutPolicies {
    private LayoutPolicies() {
    }

    public static MeasurePolicy row(Object arrangement, Composer composer, int changed) {
        Arrangement.Horizontal horizontal = arrangement instanceof Arrangement.Horizontal
                ? (Arrangement.Horizontal) arrangement : Arrangement.INSTANCE.getStart();
        return RowKt.rowMeasurePolicy(horizontal, Alignment.Companion.getCenterVertically(), composer, changed);
    }
}
