package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.AiMixBar4ActivityR;
import com.renroza.liquidglass.widgets.componants.search_res.AiMixBar4R;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

/**
 * The AI apps bar picker's buttons: action 0 clears the current selection; any other value saves
 * it, redraws the widget and closes the screen.
 */
public final class AiMixBarClickListener implements View.OnClickListener {

    public final AiMixBar4ActivityR activity;

    public final int action;

    public AiMixBarClickListener(final AiMixBar4ActivityR activity, final int action) {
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
                IconComboSlots.saveSelection(this.activity, AiMixBar4ActivityR.FAMILY, this.activity.widgetId, this.activity.selectedSlots);
                final AppWidgetManager manager = AppWidgetManager.getInstance(this.activity);
                final int widgetId = this.activity.widgetId;
                AiMixBar4R.updateWidget(this.activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                // RESULT_OK is reported to the caller before the activity finishes.
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
            }
        }
    }
}
