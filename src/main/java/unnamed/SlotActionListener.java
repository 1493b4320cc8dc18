package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.SearchBar7ActivityR;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar7R;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

/**
 * The Google apps bar picker's buttons: action 0 clears the current selection; any other value
 * saves it, redraws the widget and closes the screen.
 */
public final class SlotActionListener implements View.OnClickListener {

    public final SearchBar7ActivityR activity;

    public final int action;

    public SlotActionListener(final SearchBar7ActivityR activity, final int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0 -> {
                this.activity.selectedSlots.clear();
                this.activity.adapter.notifyDataSetChanged();
                this.activity.updateCountText();
            }
            default -> {
                IconComboSlots.saveSelection(this.activity, SearchBar7ActivityR.family, this.activity.widgetId, this.activity.selectedSlots);
                final AppWidgetManager manager = AppWidgetManager.getInstance(this.activity);
                final int widgetId = this.activity.widgetId;
                SearchBar7R.updateWidget(this.activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                // RESULT_OK is reported to the caller before the activity finishes.
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
            }
        }
    }
}
