/*
 * Click handler for the buttons of the custom-app widget configuration screen, one instance per
 * button chosen by mode. Mode 0 just finishes the activity. Any other mode acts only once a query
 * has been entered: it saves the chosen app query, icon value and icon type under keys ending in
 * the widget id, redraws that widget, and reports success to the widget host before finishing.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityRN;

public final class ConfigClickListener implements View.OnClickListener {
    public final int mode;
    public final WidgetCustomAppConfigActivityRN activity;

    public ConfigClickListener(WidgetCustomAppConfigActivityRN widgetCustomAppConfigActivityRN, int mode) {
        this.mode = mode;
        this.activity = widgetCustomAppConfigActivityRN;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        WidgetCustomAppConfigActivityRN widgetCustomAppConfigActivityRN = this.activity;
        // Mode 0 closes the screen without saving preferences or setting a result here.
        switch (mode) {
            case 0:
                int defaultResult = WidgetCustomAppConfigActivityRN.DEFAULT_RESULT;
                widgetCustomAppConfigActivityRN.finish();
                return;
            default:
                // With an empty query nothing is saved and the activity stays open.
                if (!widgetCustomAppConfigActivityRN.query.isEmpty()) {
                    SharedPreferences.Editor edit = widgetCustomAppConfigActivityRN.getSharedPreferences("AppLauncherWidgetR", Context.MODE_PRIVATE).edit();
                    // Keys end in the widget id, so each placed widget keeps its own entries, e.g.
                    // id 42 gives appwidgetR_app_42.
                    edit.putString("appwidgetR_app_" + widgetCustomAppConfigActivityRN.appWidgetId, widgetCustomAppConfigActivityRN.query);
                    edit.putString("appwidgetR_icon_" + widgetCustomAppConfigActivityRN.appWidgetId, widgetCustomAppConfigActivityRN.emojiValue);
                    edit.putString("appwidgetR_type_" + widgetCustomAppConfigActivityRN.appWidgetId, widgetCustomAppConfigActivityRN.emojiKey);
                    edit.apply();
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetCustomAppConfigActivityRN);
                    // apply() updates the in-memory preferences at once, so any read of this
                    // preferences file during the redraw already sees the new values before the
                    // disk write finishes.
                    AppLauncherWidgetProvider.updateWidget(widgetCustomAppConfigActivityRN, appWidgetManager, widgetCustomAppConfigActivityRN.appWidgetId, appWidgetManager.getAppWidgetOptions(widgetCustomAppConfigActivityRN.appWidgetId));
                    Intent intent = new Intent();
                    // RESULT_OK with the widget id tells the widget host that configuration
                    // succeeded.
                    intent.putExtra("appWidgetId", widgetCustomAppConfigActivityRN.appWidgetId);
                    widgetCustomAppConfigActivityRN.setResult(Activity.RESULT_OK, intent);
                    widgetCustomAppConfigActivityRN.finish();
                    return;
                }
                return;
        }
    }
}
