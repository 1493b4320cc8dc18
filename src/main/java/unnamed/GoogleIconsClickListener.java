package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.GoogleIconsActivity;
import com.renroza.liquidglass.widgets.activities.GoogleIconsActivityR;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidgetR;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

/**
 * The clear and save buttons of the Google icon screens. Action 0 clears the selection; any other
 * value saves it, redraws the screen's widget and closes with RESULT_OK.
 */
public final class GoogleIconsClickListener implements View.OnClickListener {
    /** A GoogleIconsActivity or a GoogleIconsActivityR. */
    public final Activity activity;
    public final int action;

    public GoogleIconsClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        if (activity instanceof GoogleIconsActivityR) {
            GoogleIconsActivityR screen = (GoogleIconsActivityR) activity;
            if (action == 0) {
                screen.selectedSlots.clear();
                screen.adapter.notifyDataSetChanged();
                screen.updateCountText();
                return;
            }
            IconComboSlots.saveSelection(screen, GoogleIconsActivityR.family, screen.widgetId, screen.selectedSlots);
            GoogleIconsWidgetR.updateWidget(screen, manager, screen.widgetId, manager.getAppWidgetOptions(screen.widgetId));
        } else {
            GoogleIconsActivity screen = (GoogleIconsActivity) activity;
            if (action == 0) {
                screen.selectedSlots.clear();
                screen.adapter.notifyDataSetChanged();
                screen.updateCountText();
                return;
            }
            IconComboSlots.saveSelection(screen, GoogleIconsActivity.family, screen.widgetId, screen.selectedSlots);
            GoogleIconsWidget.updateWidget(screen, manager, screen.widgetId, manager.getAppWidgetOptions(screen.widgetId));
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
