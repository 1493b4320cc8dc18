package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.AiIconsActivity;
import com.renroza.liquidglass.widgets.componants.custom.AIIconsWidget;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

/**
 * The two buttons of AiIconsActivity: action 0 clears the current selection; any other value saves
 * it, redraws the widget and closes the screen.
 */
public final class IconsActionListener implements View.OnClickListener {

    public final AiIconsActivity activity;
    public final int action;

    public IconsActionListener(AiIconsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        AiIconsActivity activity = this.activity;
        if (this.action == 0) {
            activity.selectedSlots.clear();
            activity.adapter.notifyDataSetChanged();
            activity.updateCountText();
            return;
        }
        IconComboSlots.saveSelection(activity, AiIconsActivity.family, activity.widgetId, activity.selectedSlots);
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        int widgetId = activity.widgetId;
        AIIconsWidget.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
