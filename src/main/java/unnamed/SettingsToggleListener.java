/*
 * Applies SettingsFragment switch changes and activity results. Cases 0 to 2 and case 6 write a
 * boolean preference and refresh every widget, while the permission cases launch system screens
 * through the fragment's launcher and re-sync switches. All branches share fragment fields such as
 * prefs, suppressListeners and refreshHandler. Branches that call requireContext or
 * requireActivity need the fragment to be attached.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AccessibilityDisclosure;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;

import java.util.List;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.color.DynamicColors;

/**
 * One listener serves several switches and result callbacks; mode picks the branch. Modes 0–3 and
 * 6–8 are handled in onCheckedChanged, modes 4 and 5 in onActivityResult, and every other mode
 * falls to the defaults.
 */
public final class SettingsToggleListener implements CheckedChangeListener, ActivityResultCallback<Object> {
    public final int mode;
    public final SettingsFragment fragment;

    public SettingsToggleListener(SettingsFragment permissionCheckScreen, int mode) {
        this.mode = mode;
        this.fragment = permissionCheckScreen;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        boolean voicePromptEnabled = checked;
        switch (this.mode) {
            case 0:
                SettingsFragment permissionCheckScreen = this.fragment;
                // apply updates the in-memory preferences immediately and persists later, so
                // updateAllWidgets already sees the new value.
                permissionCheckScreen.prefs.edit().putBoolean("enable_24_hour_clock", voicePromptEnabled).apply();
                WidgetUpdater.updateAllWidgets(permissionCheckScreen.requireContext());
                break;
            case 1:
                SettingsFragment permissionCheckScreen2 = this.fragment;
                permissionCheckScreen2.prefs.edit().putBoolean("show_temp_fahrenheit", voicePromptEnabled).apply();
                WidgetUpdater.updateAllWidgets(permissionCheckScreen2.requireContext());
                break;
            case 2:
                SettingsFragment permissionCheckScreen3 = this.fragment;
                permissionCheckScreen3.prefs.edit().putBoolean("calendar_week_start_monday", voicePromptEnabled).apply();
                WidgetUpdater.updateAllWidgets(permissionCheckScreen3.requireContext());
                break;
            case 3:
                SettingsFragment fragment = this.fragment;
                // This branch acts only while suppressListeners is true. Case 7 sets it false
                // around its own setChecked, so that programmatic change falls through here.
                if (fragment.suppressListeners) {
                    if (voicePromptEnabled) {
                        // Turning the switch on shows a disclosure first, with
                        // PermissionScreenTask modes 2 and 1 as its two outcomes. Turning it off
                        // sends the user to the system accessibility settings.
                        AccessibilityDisclosure.show(fragment.requireContext(), new PermissionScreenTask(fragment, 2), new PermissionScreenTask(fragment, 1));
                    } else {
                        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                        fragment.healthPermissionLauncher.launch(intent);
                    }
                    // The switch is refreshed right away on both paths, before the user has acted
                    // on the disclosure or settings screen.
                    fragment.refreshAccessibilitySwitch();
                    break;
                }
                break;
            case 6:
                int defaultRed = SettingsFragment.DEFAULT_ICON_COLOR;
                if (voicePromptEnabled) {
                    // DynamicColors applies to activities as they are created, which is why the
                    // current activity is finished and restarted below.
                    DynamicColors.applyToActivitiesIfAvailable(this.fragment.requireActivity().getApplication(), R.style.AppTheme_Overlay);
                    WidgetUpdater.updateAllWidgets(this.fragment.requireContext());
                    Log.d("CHECK_ERROR", "TRUE");
                } else {
                    // Forces AppTheme onto the running activity's theme before it is recreated.
                    this.fragment.requireActivity().getTheme().applyStyle(R.style.AppTheme, true);
                    DynamicColors.applyToActivitiesIfAvailable(this.fragment.requireActivity().getApplication(), R.style.AppTheme);
                    WidgetUpdater.updateAllWidgets(this.fragment.requireContext());
                    Log.d("CHECK_ERROR", "FALSE");
                }
                this.fragment.prefs.edit().putBoolean("material_you", voicePromptEnabled).apply();
                WidgetUpdater.updateAllWidgets(this.fragment.requireContext());
                // The intent is captured before finish. The same activity is then restarted with a
                // fade, so the new color mode takes effect.
                Intent intent2 = this.fragment.requireActivity().getIntent();
                this.fragment.requireActivity().finish();
                this.fragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                this.fragment.startActivity(intent2);
                break;
            case 7:
                SettingsFragment permissionCheckScreen4 = this.fragment;
                ActivityResultLauncher batteryLauncher = permissionCheckScreen4.healthPermissionLauncher;
                if (permissionCheckScreen4.suppressListeners) {
                    if (voicePromptEnabled) {
                        // A request is launched only if the app is not already exempt from battery
                        // optimizations, so re-enabling while exempt does nothing.
                        PowerManager powerManager = (PowerManager) permissionCheckScreen4.getContext().getSystemService(Context.POWER_SERVICE);
                        String packageName = permissionCheckScreen4.getContext().getPackageName();
                        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                            Intent intent3 = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                            // The package: URI names this app as the one asking for the exemption.
                            intent3.setData(Uri.parse("package:" + packageName));
                            batteryLauncher.launch(intent3);
                        }
                    } else {
                        // Keep the switch on without re-entering this listener, then open the system list.
                        permissionCheckScreen4.suppressListeners = false;
                        permissionCheckScreen4.batteryOptSwitch.setChecked(true);
                        permissionCheckScreen4.suppressListeners = true;
                        batteryLauncher.launch(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                    }
                    break;
                }
                break;
            case 8:
                int defaultRed2 = SettingsFragment.DEFAULT_ICON_COLOR;
                Log.d("SettingFragment", "Improve Visibility changed to: " + voicePromptEnabled);
                SettingsFragment permissionCheckScreen5 = this.fragment;
                permissionCheckScreen5.prefs.edit().putBoolean("improve_visibility", voicePromptEnabled).apply();
                // Only the preference is written and a toast shown. No widget refresh happens in
                // this branch.
                Toast.makeText(permissionCheckScreen5.requireContext(), voicePromptEnabled ? "Background visibility enabled" : "Background visibility disabled", Toast.LENGTH_SHORT).show();
                break;
            default:
                int defaultRed3 = SettingsFragment.DEFAULT_ICON_COLOR;
                Context context = this.fragment.requireContext();
                int lastWidgetId = WidgetConfigureActivity.lastWidgetId;
                // This writes to PreferenceManager's default SharedPreferences rather than
                // fragment.prefs.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_direct_single_tap_action", voicePromptEnabled).apply();
                break;
        }
    }

    @Override
    public void onActivityResult(Object p0) {
        switch (this.mode) {
            case 4:
                Boolean granted = (Boolean) p0;
                int defaultRed = SettingsFragment.DEFAULT_ICON_COLOR;
                // requireContext would throw on a detached fragment, so the whole refresh is
                // skipped when the fragment is not added.
                if (this.fragment.isAdded()) {
                    this.fragment.refreshStepSource();
                    Context appContext = this.fragment.requireContext().getApplicationContext();
                    List widgetClasses = HealthSyncWorker.widgetClasses;
                    AppUtilsKt.refreshHealthWidgets(appContext);
                    // Health widgets are refreshed whether or not permission was granted. The
                    // toast appears only on denial.
                    if (!granted.booleanValue()) {
                        Toast.makeText(this.fragment.requireContext(), "Without Physical activity permission the phone cannot count steps", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 5:
                ActivityResult result = (ActivityResult) p0;
                int defaultRed2 = SettingsFragment.DEFAULT_ICON_COLOR;
                this.fragment.refreshAccessibilitySwitch();
                // Passing null removes every pending callback and message, so repeated results do
                // not stack. The mode-1 task then reruns at 400 ms and 1200 ms after the immediate
                // refresh.
                this.fragment.refreshHandler.removeCallbacksAndMessages(null);
                this.fragment.refreshHandler.postDelayed(new PermissionScreenTask(this.fragment, 1), 400L);
                this.fragment.refreshHandler.postDelayed(new PermissionScreenTask(this.fragment, 1), 1200L);
                break;
            default:
                ActivityResult activityResult = (ActivityResult) p0;
                int defaultRed3 = SettingsFragment.DEFAULT_ICON_COLOR;
                // Any other launcher result just redraws the fragment's UI.
                this.fragment.updateUi();
                break;
        }
    }
}
