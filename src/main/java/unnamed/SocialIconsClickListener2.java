/*
 * Handles the clear and save buttons of an icon selection screen for a widget. Mode 0 empties the
 * selected icons, then refreshes the list and its count text. Any other mode saves the selection
 * for this widget id and redraws the widget with its current options. It then closes the activity
 * with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.SocialIconsActivityR;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidgetR;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

public final class SocialIconsClickListener2 implements View.OnClickListener {
    public final int mode;
    public final SocialIconsActivityR activity;

    public SocialIconsClickListener2(SocialIconsActivityR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SocialIconsActivityR activity = this.activity;
        switch (this.mode) {
            case 0:
                // Clearing the set alone would leave the adapter and the count label stale, so
                // both are refreshed after it.
                activity.selectedIcons.clear();
                activity.adapter.notifyDataSetChanged();
                activity.updateCountText();
                return;
            default:
                // The selection is stored under both the family and the widget id.
                IconComboSlots.saveSelection(activity, SocialIconsActivityR.family, activity.widgetId, activity.selectedIcons);

                AppWidgetManager awm = AppWidgetManager.getInstance(activity);
                SocialIconsWidgetR.updateWidget(activity, awm, activity.widgetId,
                        awm.getAppWidgetOptions(activity.widgetId));

                // RESULT_OK is set without a data intent.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
        }
    }
}
