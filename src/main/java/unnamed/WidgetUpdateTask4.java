/*
 * A Runnable whose mode picks one step in finishing WidgetConfigActivity. Mode 0 creates the
 * provider by class name through reflection and updates the widget. On success it posts mode 1
 * after 800 ms on the activity's handler; on any failure it posts mode 2. Mode 1 dismisses the
 * snackbar, returns RESULT_OK with the widget id, and finishes. Any other mode dismisses it, shows
 * a failure snackbar, and sets the activity's flag to false. Each follow-up task is given the same
 * activity and snackbar.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivity;
import com.google.android.material.snackbar.Snackbar;

public final class WidgetUpdateTask4 implements Runnable {

    public final WidgetConfigActivity activity;
    public final Snackbar dialogHelper;

    public final int mode;

    public WidgetUpdateTask4(WidgetConfigActivity activity, Snackbar dialogHelper, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialogHelper = dialogHelper;
    }

    @Override
    public final void run() {

            AppWidgetProvider provider;
            switch (this.mode) {
                case 0:
                    WidgetConfigActivity activity = this.activity;
                    Handler handler = activity.handler;

                    try {
                        // The provider needs an accessible no-argument constructor. A missing
                        // class, a wrong type or a failed update all end in the catch.
                        provider = (AppWidgetProvider)Class.forName(activity.providerClassName).newInstance();
                        Log.d("WidgetConfigActivity", "Updating widget " + activity.widgetId + " with provider " + activity.providerClassName);
                        provider.onUpdate(activity, AppWidgetManager.getInstance(activity), new int[]{activity.widgetId});
                        // Closing runs later on the handler instead of directly after the update.
                        handler.postDelayed(new WidgetUpdateTask4(activity, this.dialogHelper, 1), 800L);
                    } catch (Exception e) {
                        Log.e("WidgetConfigActivity", "Error updating widget: " + e.getMessage(), e);
                        handler.post(new WidgetUpdateTask4(activity, this.dialogHelper, 2));
                    }
                    break;
                case 1:
                    int defaultValue = WidgetConfigActivity.DEFAULT_VALUE;
                    this.dialogHelper.dismiss();

                    Intent resultIntent = new Intent();
                    // The host reads appWidgetId to know which widget was configured.
                    resultIntent.putExtra("appWidgetId", this.activity.widgetId);
                    // The widget id extra tells the host which widget was
                    // configured.
                    this.activity.setResult(Activity.RESULT_OK, resultIntent);
                    this.activity.finishAfterTransition();
                    break;
                default:
                    int fallbackValue = WidgetConfigActivity.DEFAULT_VALUE;
                    this.dialogHelper.dismiss();

                    Snackbar snackbar = Snackbar.make(this.activity.findViewById(R.id.background_recycler_view), "Failed to update widget. Please try again.", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    this.activity.flag = false;
            }
    }
}
