/*
 * Runs one of two actions on a world-clock configuration activity, chosen by the id fixed at
 * construction. Id 0 saves and closes the activity. Any other id hides the activity's progress
 * spinner and shows a short "No address found" toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;

public final class AddressLookupRunnable2 implements Runnable {
    public final int actionId;
    public final WorldClockConfigActivity5 activity;

    public AddressLookupRunnable2(WorldClockConfigActivity5 activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WorldClockConfigActivity5 worldClockConfigActivity5 = this.activity;
        // Only 0 is singled out; every other id, such as 1 or -5, takes the default branch.
        switch (this.actionId) {
            case 0:
                int i2 = WorldClockConfigActivity5.defaultValue;
                worldClockConfigActivity5.saveAndClose();
                return;
            default:
                // The spinner is removed before the short message shows.
                worldClockConfigActivity5.progressBar.setVisibility(View.GONE);
                Toast.makeText(worldClockConfigActivity5, "No address found", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
