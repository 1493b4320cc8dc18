package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.GoogleIconsActivityR;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidgetR;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

/**
 * The clear and save buttons of GoogleIconsActivityR (IconSelectionClickListener serves
 * GoogleIconsActivity). Action 0 clears the selection; any other value saves it, redraws the
 * widget and closes with RESULT_OK.
 */
public final class GoogleIconsClickListener implements View.OnClickListener {
    public final GoogleIconsActivityR activity;
    public final int action;

    public GoogleIconsClickListener(GoogleIconsActivityR activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        GoogleIconsActivityR activity = this.activity;
        if (action == 0) {
            activity.selectedSlots.clear();
            activity.adapter.notifyDataSetChanged();
            activity.updateCountText();
            return;
        }
        IconComboSlots.saveSelection(activity, GoogleIconsActivityR.family, activity.widgetId, activity.selectedSlots);
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        GoogleIconsWidgetR.updateWidget(activity, manager, activity.widgetId, manager.getAppWidgetOptions(activity.widgetId));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
