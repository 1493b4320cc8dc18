/*
 * Handles the cancel and save buttons of a widget setup screen that pairs a display name with an
 * app package. Mode 0 only closes the activity. Any other mode stores the name and the chosen
 * package under keys suffixed with the widget id, then redraws that widget. It then shows a toast
 * naming the chosen app and returns the widget id as a successful result.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivityR;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetRWithAppLauncher;

import java.util.ArrayList;

public final class PersonalizeNameClickListener implements View.OnClickListener {
    public final int mode;
    public final PersonalizeNameWithAppActivityR activity;

    public PersonalizeNameClickListener(PersonalizeNameWithAppActivityR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PersonalizeNameWithAppActivityR activity = this.activity;
        switch (this.mode) {
            case 0: {
                int requestCode = PersonalizeNameWithAppActivityR.UNSET_VALUE;
                // Finishing without setResult leaves the default canceled result, unless a result
                // was set earlier.
                activity.finish();
                return;
            }
            default: {
                String name = WidgetUtils.getText(activity.nameEditText);
                // A blank or whitespace-only name falls back to "Your Name"; a non-blank name is
                // stored untrimmed, spaces included.
                if (name.trim().isEmpty()) {
                    name = "Your Name";
                }

                SharedPreferences.Editor editor = activity.getSharedPreferences("NameWidgetRWithAppPrefs", Context.MODE_PRIVATE).edit();
                // The keys embed the widget id, so widget 42 stores "nametext_r_42" and
                // "apppackage_r_42", which keeps several widgets apart.
                editor.putString("nametext_r_" + activity.appWidgetId, name);
                editor.putString("apppackage_r_" + activity.appWidgetId, activity.selectedPackage);
                // apply updates the in-memory preferences at once and writes to disk later, so
                // readers of the same preferences see the new values immediately.
                editor.apply();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                NameWidgetRWithAppLauncher.updateWidget(activity, appWidgetManager, activity.appWidgetId, options);

                String toastMsg;
                if (!activity.selectedPackage.isEmpty()) {
                    String appName = "";
                    ArrayList appEntries = activity.appEntries;
                    // The first entry whose package matches supplies the app name. If none
                    // matches, the toast ends right after "Tap to launch ".
                    for (Object item : appEntries) {
                        NameAppEntry entry = (NameAppEntry) item;
                        if (entry.packageName.equals(activity.selectedPackage)) {
                            appName = entry.appName;
                            break;
                        }
                    }
                    toastMsg = WidgetHelpers.concatStrings("Widget updated! Tap to launch ", appName);
                } else {
                    toastMsg = "Widget updated successfully!";
                }
                Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();

                Intent resultValue = new Intent();
                // "appWidgetId" is the widget id extra the host expects, and returning it with
                // RESULT_OK confirms the widget setup.
                resultValue.putExtra("appWidgetId", activity.appWidgetId);
                activity.setResult(Activity.RESULT_OK, resultValue);
                activity.finish();
                return;
            }
        }
    }
}
