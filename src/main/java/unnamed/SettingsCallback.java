package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.color.DynamicColors;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.AccessibilityDisclosure;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

/**
 * Switches and activity results of the settings screen. As a switch listener: 3 the
 * accessibility service, 6 Material You colours, 7 the battery-optimisation exemption, 10 direct
 * single-tap actions. As a result callback: 4 the physical-activity permission (a Boolean), 5 the
 * return from a system settings screen, 9 the return from the step permission screen. Switch
 * changes made by the screen itself (suppressListeners false) are ignored.
 */
public final class SettingsCallback implements CheckedChangeListener, ActivityResultCallback<Object> {
    public final SettingsFragment fragment;
    public final int mode;

    public SettingsCallback(SettingsFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        SettingsFragment settings = this.fragment;
        if (!settings.isAdded()) {
            return;
        }
        Context context = settings.requireContext();
        switch (mode) {
            case 3:
                if (!settings.suppressListeners) return;
                if (checked) {
                    // Turning on shows the disclosure first; the switch follows the real state.
                    AccessibilityDisclosure.show(context, () -> openSettings(new Intent("android.settings.ACCESSIBILITY_SETTINGS")),
                            settings::refreshAccessibilitySwitch);
                } else {
                    openSettings(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                }
                settings.refreshAccessibilitySwitch();
                return;
            case 6:
                if (!settings.suppressListeners) return;
                settings.prefs.edit().putBoolean("material_you", checked).apply();
                if (checked) {
                    DynamicColors.applyToActivitiesIfAvailable(settings.requireActivity().getApplication(), R.style.AppTheme_Overlay);
                } else {
                    settings.requireActivity().getTheme().applyStyle(R.style.AppTheme, true);
                }
                WidgetUpdater.updateAllWidgets(context);
                // The screen is started again so the new colours apply to all of it.
                Intent restart = settings.requireActivity().getIntent();
                settings.requireActivity().finish();
                settings.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                settings.startActivity(restart);
                return;
            case 7: {
                if (!settings.suppressListeners) return;
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                String packageName = context.getPackageName();
                if (checked) {
                    if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        openSettings(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                                .setData(Uri.parse("package:" + packageName)));
                    }
                } else {
                    // The exemption can only be removed in the system list; the switch stays on
                    // until the return shows the new state.
                    settings.suppressListeners = false;
                    settings.batteryOptSwitch.setChecked(true);
                    settings.suppressListeners = true;
                    openSettings(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                }
                return;
            }
            default:
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_direct_single_tap_action", checked).apply();
        }
    }

    @Override
    public void onActivityResult(Object result) {
        SettingsFragment settings = this.fragment;
        if (!settings.isAdded()) {
            return;
        }
        switch (mode) {
            case 4:
                settings.refreshStepSource();
                if (!Boolean.TRUE.equals(result)) {
                    Toast.makeText(settings.requireContext(), "Without Physical activity permission the phone cannot count steps", Toast.LENGTH_LONG).show();
                }
                return;
            case 5:
                settings.refreshAccessibilitySwitch();
                settings.refreshBatteryOptimization();
                return;
            default:
                settings.refreshStepSource();
                settings.refreshHealthConnectStatus();
        }
    }

    private void openSettings(Intent intent) {
        try {
            fragment.healthPermissionLauncher.launch(intent);
        } catch (ActivityNotFoundException ignored) {
            // No settings screen for this on the device; the switch shows the unchanged state.
            fragment.refreshAccessibilitySwitch();
            fragment.refreshBatteryOptimization();
        }
    }
}
