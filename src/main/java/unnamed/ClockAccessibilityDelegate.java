/*
 * Supplies the accessibility text for one clock-face selection in a time picker. The constructor
 * passes the superclass a minute or hour selection string, and onInitializeAccessibilityNodeInfo
 * later replaces the node text with a label plus the current value read from the shared
 * ClockModel. The delegate stores no value of its own, so each call reflects whatever hour, minute
 * or format the model holds at that moment.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class ClockAccessibilityDelegate extends SelectionAccessibilityBase {
    /**
     * Only 1 picks the minute string in the constructor, while the node text treats 0 as hours and
     * every other value, not just 1, as minutes.
     */
    public final int selectionMode;
    public final Resources resources;
    public final ClockModel clockModel;

    public ClockAccessibilityDelegate(Context context, Resources resources, ClockModel clockModel, int selectionMode) {
        super(context, selectionMode == 1 ? com.renroza.liquidglass.widgets.R.string.material_minute_selection : com.renroza.liquidglass.widgets.R.string.material_hour_selection);
        this.selectionMode = selectionMode;
        this.resources = resources;
        this.clockModel = clockModel;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        // Each branch calls super before setText, so the text set here is the last one written to
        // the node.
        switch (this.selectionMode) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
                ClockModel clockModel = this.clockModel;
                Resources resources = this.resources;
                StringBuilder sb = new StringBuilder();
                sb.append(resources.getString(com.renroza.liquidglass.widgets.R.string.material_timepicker_hour));
                sb.append(" ");
                // A model format of 1 picks the 24-hour suffix and any other format the plain one;
                // the number comes from getHourForDisplay rather than a raw field.
                sb.append(view.getResources().getString(clockModel.format == 1 ? com.renroza.liquidglass.widgets.R.string.material_hour_24h_suffix : com.renroza.liquidglass.widgets.R.string.material_hour_suffix, String.valueOf(clockModel.getHourForDisplay())));
                accessibilityNodeInfoCompat.setText(sb.toString());
                return;
            default:
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
                ClockModel clockModel2 = this.clockModel;
                Resources resources2 = this.resources;
                // The minute is used as stored, through String.valueOf, with no padding or
                // formatting applied.
                accessibilityNodeInfoCompat.setText(resources2.getString(com.renroza.liquidglass.widgets.R.string.material_timepicker_minute) + " " + view.getResources().getString(com.renroza.liquidglass.widgets.R.string.material_minute_suffix, String.valueOf(clockModel2.minute)));
                return;
        }
    }
}
