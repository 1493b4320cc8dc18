package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityResp;

/**
 * The buttons of WidgetCustomAppConfigActivityResp. Mode 0 closes the screen without saving (the
 * result stays cancelled). Other modes save the chosen app and icon for the widget, redraw it
 * through AppLauncherWidgetProvider2 and finish with RESULT_OK.
 */
public final class RespClickListener implements View.OnClickListener {
    public final int mode;
    public final WidgetCustomAppConfigActivityResp activity;

    public RespClickListener(WidgetCustomAppConfigActivityResp activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WidgetCustomAppConfigActivityResp activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.finish();
                return;
            default:
                // With no app picked nothing is saved and the screen stays open.
                if (activity.query.isEmpty()) {
                    return;
                }
                // The keys carry the widget id, the ones AppLauncherWidgetProvider2 reads.
                SharedPreferences.Editor edit = activity.getSharedPreferences("AppLauncherWidget", Context.MODE_PRIVATE).edit();
                edit.putString("appwidget_app_" + activity.appWidgetId, activity.query);
                edit.putString("appwidget_icon_" + activity.appWidgetId, activity.emojiValue);
                edit.putString("appwidget_type_" + activity.appWidgetId, activity.emojiKey);
                // apply() updates the in-memory values at once, so the redraw below reads them.
                edit.apply();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                AppLauncherWidgetProvider2.updateAppWidget(activity, appWidgetManager, activity.appWidgetId,
                        appWidgetManager.getAppWidgetOptions(activity.appWidgetId));
                Intent result = new Intent();
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
        }
    }
}
