/*
 * Finishes the HealthConnectActivity when the dialog it is attached to is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.renroza.liquidglass.widgets.activities.HealthConnectActivity;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final HealthConnectActivity activity;

    public final int id;

    public FinishOnCancelListener(HealthConnectActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Every id, including an unknown one, finishes the activity, so the id does not change the
        // outcome.
        switch (this.id) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                this.activity.finish();
                break;
            case 2:
                this.activity.finish();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
