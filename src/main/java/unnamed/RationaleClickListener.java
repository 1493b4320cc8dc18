package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renroza.liquidglass.widgets.activities.HealthPermissionsRationaleActivity;

/**
 * Serves the buttons and the cancel of the Health Connect rationale dialog. Action 0 (Privacy
 * policy) opens the privacy policy page, 1 (Close) and 2 (cancel) only close the screen; the
 * screen finishes in every case, since the dialog is all it shows.
 */
public final class RationaleClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final HealthPermissionsRationaleActivity activity;
    public final int action;

    public RationaleClickListener(HealthPermissionsRationaleActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.action == 0) {
            try {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.studio.example/PrivacyPolicy/LiquidGlassWidgets/")));
            } catch (ActivityNotFoundException ignored) {
                // No browser: the screen just closes.
            }
        }
        this.activity.finish();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
