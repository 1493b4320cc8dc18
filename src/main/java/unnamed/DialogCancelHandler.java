/*
 * On dialog cancel, finishes the WidgetConfigureActivity; the type chosen at construction decides
 * whether its overlay is removed first.
 */
package unnamed;

import android.content.DialogInterface;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    public final int type;
    public final WidgetConfigureActivity activity;

    public DialogCancelHandler(WidgetConfigureActivity widgetConfigureActivity, int type) {
        this.type = type;
        this.activity = widgetConfigureActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                this.activity.finish();
                break;
            // Any type other than 0 calls removeOverlay before finish, so the overlay goes before
            // the activity closes.
            default:
                WidgetConfigureActivity widgetConfigureActivity = this.activity;
                widgetConfigureActivity.removeOverlay();
                widgetConfigureActivity.finish();
                break;
        }
    }
}
