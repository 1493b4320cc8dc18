package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity2;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetWithCustomAppLauncherR;

/**
 * Buttons of PersonalizeNameWithAppActivity2. Mode 0 closes the screen without saving. Any other mode saves the
 * name and chosen app in "NameWithAppWidgetPrefs", redraws NameWidgetWithCustomAppLauncherR, shows a toast and
 * returns RESULT_OK with the widget id.
 */
public final class NameWithApp2ButtonListener implements View.OnClickListener {
    public final PersonalizeNameWithAppActivity2 activity;
    public final int mode;

    public NameWithApp2ButtonListener(PersonalizeNameWithAppActivity2 activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        PersonalizeNameWithAppActivity2 activity = this.activity;
        if (mode == 0) {
            activity.finish();
            return;
        }
        String name = WidgetUtils.getText(activity.nameEditText);
        // A blank name is stored as "Your Name".
        if (name.trim().isEmpty()) {
            name = "Your Name";
        }
        SharedPreferences.Editor editor = activity.getSharedPreferences("NameWithAppWidgetPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("nametext_" + activity.appWidgetId, name);
        editor.putString("apppackage_" + activity.appWidgetId, activity.selectedPackage);
        editor.apply();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
        NameWidgetWithCustomAppLauncherR.updateWidget(activity, appWidgetManager, activity.appWidgetId, options);

        String toastMsg = "Widget updated successfully!";
        if (!activity.selectedPackage.isEmpty()) {
            String appName = "";
            for (NameAppEntry entry : activity.appEntries) {
                if (entry.packageName.equals(activity.selectedPackage)) {
                    appName = entry.appName;
                    break;
                }
            }
            toastMsg = "Widget updated! Tap to launch " + appName;
        }
        Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(Activity.RESULT_OK, resultValue);
        activity.finish();
    }
}
