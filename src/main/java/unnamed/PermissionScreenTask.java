package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Steps of the settings screen's accessibility switch: kind 1 reads the service state into the
 * switch again, kind 2 opens the system's accessibility settings (the return is handled as a
 * settings result, which checks again).
 */
public final class PermissionScreenTask implements Runnable {
    public final SettingsFragment fragment;
    public final int kind;

    public PermissionScreenTask(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        if (kind == 2) {
            try {
                fragment.healthPermissionLauncher.launch(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                return;
            } catch (ActivityNotFoundException ignored) {
                // No settings screen: the switch shows the unchanged state below.
            }
        }
        fragment.refreshAccessibilitySwitch();
    }
}
