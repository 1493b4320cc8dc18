package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.renroza.liquidglass.widgets.activities.DockConfigActivity;

/**
 * The answers to the accessibility disclosure of the dock settings screen. Kind 0 (agree) opens
 * the system's accessibility settings and makes the screen wait for the service (it polls on
 * resume and then starts the dock controls); kind 1 (decline) only refreshes the screen, which
 * keeps its "access needed" hint.
 */
public final class DisclosureAction implements Runnable {
    public final DockConfigActivity activity;
    public final int kind;

    public DisclosureAction(DockConfigActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0) {
            activity.refreshUi();
            return;
        }
        activity.waitingForAccess = true;
        activity.pollCount = 0;
        try {
            activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
        } catch (ActivityNotFoundException ignored) {
            // Without a settings screen nothing changes; the poll on resume finds no service.
        }
    }
}
