/*
 * Click handler for the AI icons activity, with two behaviors chosen by action. Action 0 empties
 * the activity's selected slots and refreshes what shows them. Any other action saves the
 * selection for this widget, redraws that home-screen widget with its current options, and closes
 * the activity.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.AiIconsActivityR;
import com.renroza.liquidglass.widgets.componants.custom.AIIconsWidgetR;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

public final class AiIconsSaveClickListener implements View.OnClickListener {

    public final int action;

    public final AiIconsActivityR activity;

    public AiIconsSaveClickListener(final AiIconsActivityR activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch(this.action) {
            case 0 -> {
                // The adapter and the count label both show this set, so each is refreshed right
                // after it is cleared.
                this.activity.selectedSlots.clear();
                this.activity.adapter.notifyDataSetChanged();
                this.activity.updateCountText();
            }
            default -> {
                // The selection is saved for this family and widget id before the widget is
                // redrawn.
                IconComboSlots.saveSelection(this.activity, AiIconsActivityR.family, this.activity.widgetId, this.activity.selectedSlots);
                final AppWidgetManager instance = AppWidgetManager.getInstance(this.activity);
                final int widgetId = this.activity.widgetId;
                AIIconsWidgetR.updateWidget(this.activity, instance, widgetId, instance.getAppWidgetOptions(widgetId));
                // RESULT_OK is reported to the caller before the activity finishes.
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
            }
        }

    }
}
