/*
 * Click listener shared by two buttons of SocialIconsActivity, with mode choosing the action. Mode
 * 0 clears the selected slots and refreshes the list and the count text. Any other value saves the
 * selection, redraws the home screen widget and closes the activity with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.SocialIconsActivity;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

public final class SocialIconsClickListener implements View.OnClickListener {
    public final int mode;
    public final SocialIconsActivity activity;

    public SocialIconsClickListener(SocialIconsActivity socialIconsActivity, int mode) {
        this.mode = mode;
        this.activity = socialIconsActivity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        SocialIconsActivity socialIconsActivity = this.activity;
        switch (mode) {
            case 0:
                // Clearing changes only the in-memory selection; nothing is saved until the other
                // mode runs.
                socialIconsActivity.selectedSlots.clear();
                socialIconsActivity.adapter.notifyDataSetChanged();
                socialIconsActivity.updateCountText();
                break;
            default:
                // Order: save the selection, redraw the widget with its current options, then
                // return RESULT_OK and finish.
                IconComboSlots.saveSelection(socialIconsActivity, SocialIconsActivity.family, socialIconsActivity.widgetId, socialIconsActivity.selectedSlots);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(socialIconsActivity);
                int widgetId = socialIconsActivity.widgetId;
                // The widget's current options are passed so that the redraw uses its present size
                // information.
                SocialIconsWidget.updateWidget(socialIconsActivity, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
                int mask = ~2;
                socialIconsActivity.setResult(Activity.RESULT_OK);
                socialIconsActivity.finish();
                break;
        }
    }
}
