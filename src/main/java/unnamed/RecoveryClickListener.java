package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.LicenseRecoveryActivity;
import com.renroza.liquidglass.widgets.helper.LicenseState;

/**
 * The buttons of the license recovery screen. Kind 0, the secondary button, opens the app's store
 * page, where the app can be installed with its license. Kind 1, retry, shows the checking view
 * and starts a new check.
 */
public final class RecoveryClickListener implements View.OnClickListener {

    public final LicenseRecoveryActivity activity;
    public final int kind;

    public RecoveryClickListener(LicenseRecoveryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            activity.showChecking();
            LicenseState.forceRecheck(activity);
            return;
        }
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
