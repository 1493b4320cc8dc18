/*
 * Handles a button of a dialog shown by WidgetConfigureActivity: both branches run runTapAction
 * with the stored intent, dismiss the dialog and finish the activity, and any action other than 0
 * first calls removeOverlay on the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

public final class ConfigureDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final WidgetConfigureActivity activity;
    public final Intent intent;

    public ConfigureDialogClickListener(WidgetConfigureActivity activity, Intent intent, int action) {
        this.action = action;
        this.activity = activity;
        this.intent = intent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                Intent tapIntent = this.intent;
                WidgetConfigureActivity context = this.activity;
                WidgetConfigureActivity.runTapAction(context, tapIntent);
                dialogInterface.dismiss();
                context.finish();
                return;
            default:
                WidgetConfigureActivity context2 = this.activity;

                int currentId = WidgetConfigureActivity.lastWidgetId;
                // The overlay is removed before the tap action runs and before the dialog closes.
                context2.removeOverlay();
                Intent tapIntent2 = this.intent;
                WidgetConfigureActivity.runTapAction(context2, tapIntent2);
                dialogInterface.dismiss();
                context2.finish();
                return;
        }
    }
}
