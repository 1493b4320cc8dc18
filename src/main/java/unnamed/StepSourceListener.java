package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.renroza.liquidglass.widgets.activities.HealthConnectActivity;

/**
 * The step-source dialog of the settings screen: kind 0 is its "Connect" button (opens Health
 * Connect's screen), kind 1 its list (entry 0 Health Connect, entry 1 the phone sensor), which
 * saves the choice and closes the dialog.
 */
public final class StepSourceListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final int kind;

    public StepSourceListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!fragment.isAdded()) {
            return;
        }
        if (kind == 0) {
            fragment.startActivity(new Intent(fragment.requireContext(), HealthConnectActivity.class));
            return;
        }
        fragment.setStepSourceEnabled(which == 0);
        dialog.dismiss();
    }
}
