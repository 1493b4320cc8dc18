package unnamed;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.renroza.liquidglass.widgets.activities.LicenseRecoveryActivity;
import com.renroza.liquidglass.widgets.helper.LicenseCheckWorker;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import java.util.List;
import java.util.UUID;

/**
 * Follows the status of the license check for the recovery screen (kind 2): while the check runs
 * the screen keeps showing "checking"; when it ends unlocked the screen closes, otherwise it shows
 * the failure view with retry.
 */
public final class StatusObserver implements Observer<List<WorkInfo>> {

    public final int kind;
    public final LicenseRecoveryActivity activity;

    public StatusObserver(int kind, LicenseRecoveryActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (infos == null) return;
        UUID current = LicenseCheckWorker.lastForcedCheck();
        for (WorkInfo info : infos) {
            // Only the check this screen started counts; a result left from an earlier check may
            // still be listed until the new one is queued.
            if (current != null && !current.equals(info.getId())) continue;
            if (!info.getState().isFinished()) {
                activity.checking = true;
                return;
            }
            activity.checking = false;
            if (info.getState() == WorkInfo.State.SUCCEEDED && LicenseState.isUnlocked(activity)) {
                activity.finish();
            } else {
                activity.showFailed();
            }
            return;
        }
    }
}
