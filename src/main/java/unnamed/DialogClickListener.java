/*
 * One dialog click listener shared by many dialogs. The action code given at construction decides
 * how target is cast and what the click does. The codes cover resetting color settings, storing
 * that a services update was declined, saving the changelog version, clearing app selections in
 * four personalization screens, storing a chosen list index and opening Wi-Fi settings. Any other
 * code resets the widget size controls. The target must be the type its case expects, or the click
 * throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;
import com.renroza.liquidglass.widgets.activities.PersonalizationActvityLarge;
import com.renroza.liquidglass.widgets.activities.PersonlizationActivityOval;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2R;
import com.renroza.liquidglass.widgets.activities.WidgetSizeControlActivity;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // Resets both colors to the activity defaults in three places: the fields, the
                // preview views and preferences. It also unchecks both switches and clears the
                // palette selection with -1. Each view may be null, so each is checked before use.
                ColorSettingsActivity activity = (ColorSettingsActivity) target;
                activity.iconColor = ColorSettingsActivity.defaultIconColor;
                activity.bgColor = ColorSettingsActivity.defaultBgColor;
                View iconColorView = activity.iconColorView;
                if (iconColorView != null) {
                    iconColorView.setBackgroundColor(ColorSettingsActivity.defaultIconColor);
                }
                View bgColorView = activity.bgColorView;
                if (bgColorView != null) {
                    bgColorView.setBackgroundColor(ColorSettingsActivity.defaultBgColor);
                }
                SwitchCompat improveVisibilitySwitch = activity.improveVisibilitySwitch;
                if (improveVisibilitySwitch != null) {
                    improveVisibilitySwitch.setChecked(false);
                }
                SwitchCompat blackWhiteSwitch = activity.blackWhiteSwitch;
                if (blackWhiteSwitch != null) {
                    blackWhiteSwitch.setChecked(false);
                }
                activity.lastCategory = -1;
                ColorAdapter colorAdapter = activity.paletteAdapter;
                if (colorAdapter != null) {
                    colorAdapter.setSelectedPosition(-1);
                }
                // One apply writes both colors and sets three flags to false. The new values are
                // saved before all widgets are asked to update.
                activity.preferences.edit().putInt("widget_icon_color", ColorSettingsActivity.defaultIconColor).putInt("widget_bg_color", ColorSettingsActivity.defaultBgColor).putBoolean("improve_visibility", false).putBoolean("improve_visibility_light", false).putBoolean("show_border", false).apply();
                WidgetUpdater.updateAllWidgets(activity);
                Toast.makeText(activity, "All colors reset to default", Toast.LENGTH_SHORT).show();
                Log.d("ColorSettingsActivity", "Colors reset to default");
                break;
            case 1:
                // The flag is written into the store returned by the prompt's provider, not into
                // any activity's preferences.
                PreferenceUtils.putBoolean((PreferenceStore) ((GmsUpdatePrompt) target).storeProvider.get(), "userRejectedGMSUpdate", true);
                break;
            case 2:
                MainActivity mainActivity = (MainActivity) target;
                // Unlike most cases, this one dismisses the dialog itself after saving.
                mainActivity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putString("last_changelog_version", "1.1").apply();
                dialog.dismiss();
                break;
            case 3:
                // Cases 3 to 6 work the same way on different screens: they empty the selected set
                // first and then redraw the preview, so the preview reflects the cleared
                // selection.
                PersonalizationActvityLarge personalizationActvityLarge = (PersonalizationActvityLarge) target;
                personalizationActvityLarge.selectedAppKeys.clear();
                personalizationActvityLarge.updateSelectedAppsPreview();
                break;
            case 4:
                PersonlizationActivityOval personlizationActivityOval = (PersonlizationActivityOval) target;
                personlizationActivityOval.selectedAppKeys.clear();
                personlizationActivityOval.refreshAppPreview();
                break;
            case 5:
                PhotoActivityName2 photoActivityName2 = (PhotoActivityName2) target;
                photoActivityName2.selectedApps.clear();
                photoActivityName2.refreshSelectedApps();
                break;
            case 6:
                PhotoActivityName2R photoActivityName2R = (PhotoActivityName2R) target;
                photoActivityName2R.selectedApps.clear();
                photoActivityName2R.refreshSelectedApps();
                break;
            case 7:
                // Here which is the position of the clicked item. It is written into slot 0 of the
                // caller's array, so the caller can read the choice after the dialog closes.
                int[] selection = (int[]) target;
                int i2 = SettingsFragment.DEFAULT_ICON_COLOR;
                selection[0] = which;
                break;
            case 8:
                WidgetPreviewAdapter widgetPreviewAdapter = (WidgetPreviewAdapter) target;
                // The dialog is dismissed before the system Wi-Fi settings screen is started
                // through the adapter's context.
                dialog.dismiss();
                widgetPreviewAdapter.context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            default:
                // Reached by every code above 8 and by any negative code. It resets the sliders to
                // 145 and 72 with matching labels.
                WidgetSizeControlActivity widgetSizeControlActivity = (WidgetSizeControlActivity) target;
                widgetSizeControlActivity.thresholdSlider.setValue(145.0f);
                widgetSizeControlActivity.thresholdValueText.setText("145");
                widgetSizeControlActivity.ovalSlider.setValue(72.0f);
                widgetSizeControlActivity.ovalValueText.setText("72");
                // The responsive slider and its label are optional, so both must be non-null
                // before either is touched.
                if (widgetSizeControlActivity.responsiveSlider != null && widgetSizeControlActivity.responsiveValueText != null) {
                    widgetSizeControlActivity.responsiveSlider.setValue(100.0f);
                    widgetSizeControlActivity.responsiveValueText.setText(String.valueOf(100));
                }
                // Also stores 200 for the maximum scaling width and 0 for the margin scale, even
                // though no on-screen control for these is reset here.
                widgetSizeControlActivity.prefs.edit().putInt("widget_min_height_threshold", 145).putInt("widget_max_width_for_scaling", 200).putInt("pref_oval_max_height", 72).putInt("pref_responsive_height_pct", 100).putInt("widget1_margin_scale", 0).apply();
                // The last* fields are set to the same defaults as preferences so the two stay in
                // step.
                widgetSizeControlActivity.lastThreshold = 145;
                widgetSizeControlActivity.lastOvalHeight = 72;
                widgetSizeControlActivity.lastResponsivePct = 100;
                WidgetUpdater.updateAllWidgets(widgetSizeControlActivity);
                Toast.makeText(widgetSizeControlActivity, "Widget sizes reset to default values!", Toast.LENGTH_SHORT).show();
                Log.d("WidgetSizeControl", "Widget sizes reset to default - 2x2 Padding: 145, Oval Height: 72");
                break;
        }
    }
}
