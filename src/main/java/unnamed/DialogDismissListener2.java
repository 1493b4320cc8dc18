/*
 * Click listener that acts on an AppDialog according to an action id fixed at construction. Every
 * id, including any outside 0 to 13, ends with the dialog dismissed directly. The exception is 9,
 * which hands the dialog and the clicked view to DynamicBetaDialog.onCancelClick.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;
import com.renroza.liquidglass.widgets.activities.WidgetListActivity;
import com.renroza.liquidglass.widgets.activities.WidgetSizeControlActivity;
import com.renroza.liquidglass.widgets.helper.DynamicBetaDialog;

public final class DialogDismissListener2 implements View.OnClickListener {

    /**
     * Set once by the constructor and never changed, so one listener takes the same branch on
     * every click.
     */
    public final int actionId;
    public final AppDialog dialog;

    /**
     * Arguments come dialog first, action second; e.g. new DialogDismissListener2(d, 9) routes
     * clicks to DynamicBetaDialog.
     */
    public DialogDismissListener2(AppDialog d, int action) {
        actionId = action;
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        // Only case 9 behaves differently; every other path calls dismiss on the same dialog.
        switch (actionId) {
            case 0:
                // Cases 0 and 1 dismiss with nothing else done first.
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2: {
                int i = AppSelectionActivity.NO_RESULT;
                dialog.dismiss();
                break;
            }
            case 3: {
                int i = AppSelectionActivityLargeR.NO_RESULT;
                dialog.dismiss();
                break;
            }
            case 4: {
                int i = AppSelectionActivityR.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            }
            case 5: {
                int i = AppSelectionActivitySquare.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            }
            case 6: {
                int i = AppSelectionActivitySquareR.NO_WIDGET_ID;
                dialog.dismiss();
                break;
            }
            case 7: {
                int i = AppSelectionActivityVertical.NO_WIDGET_ID;
                dialog.dismiss();
                break;
            }
            case 8: {
                int i = ColorSettingsActivity.defaultIconColor;
                dialog.dismiss();
                break;
            }
            case 9:
                // No dismiss is called on this path; whether the dialog closes is left to
                // DynamicBetaDialog.onCancelClick, which also receives the clicked view.
                DynamicBetaDialog.onCancelClick(dialog, v);
                break;
            case 10: {
                int i = SettingsFragment.DEFAULT_ICON_COLOR;
                dialog.dismiss();
                break;
            }
            case 11: {
                int i = SettingsFragment.DEFAULT_ICON_COLOR;
                dialog.dismiss();
                break;
            }
            case 12: {
                int i = WidgetListActivity.DEFAULT_RESULT;
                dialog.dismiss();
                break;
            }
            case 13: {
                int i = WidgetSizeControlActivity.DEFAULT_RESULT;
                dialog.dismiss();
                break;
            }
            // Ids outside 0 to 13, such as -1 or 14, land here and still dismiss, so an unexpected
            // id never leaves the dialog open.
            default: {
                int i = WidgetSizeControlActivity.DEFAULT_RESULT;
                dialog.dismiss();
                break;
            }
        }
    }
}
