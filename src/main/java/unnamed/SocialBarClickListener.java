package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.SocialIconsActivity2;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget2;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

/**
 * The two buttons of SocialIconsActivity2: mode 0 clears the selection; any other mode saves it,
 * redraws the social bar widget and closes.
 */
public final class SocialBarClickListener implements View.OnClickListener {
    public final SocialIconsActivity2 activity;
    public final int mode;

    public SocialBarClickListener(SocialIconsActivity2 activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        SocialIconsActivity2 activity = this.activity;
        if (this.mode == 0) {
            activity.selectedSlots.clear();
            activity.adapter.notifyDataSetChanged();
            activity.updateCountText();
            return;
        }
        IconComboSlots.saveSelection(activity, SocialIconsActivity2.family, activity.widgetId, activity.selectedSlots);
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        int widgetId = activity.widgetId;
        SocialIconsWidget2.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
