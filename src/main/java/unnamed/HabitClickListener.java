package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.HabitActivity;

/**
 * Buttons of HabitActivity (HabitActivityClickListener does the same for HabitActivityNonR): mode 1
 * steps the calendar back one month, 2 steps it forward one month, and any other mode (0 the save
 * button, 3 the toolbar's back arrow) saves the title and closes with RESULT_OK and the widget id.
 */
public final class HabitClickListener implements View.OnClickListener {
    public final int mode;
    public final HabitActivity habitActivity;

    public HabitClickListener(HabitActivity habitActivity, int mode) {
        this.mode = mode;
        this.habitActivity = habitActivity;
    }

    @Override
    public final void onClick(View view) {
        HabitActivity activity = habitActivity;
        switch (mode) {
            case 1:
                // Calendar field 2 is MONTH, so stepping back from January rolls the year too.
                activity.calendar.add(2, -1);
                activity.renderCalendar();
                return;
            case 2:
                activity.calendar.add(2, 1);
                activity.renderCalendar();
                return;
            default:
                activity.saveTitle();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", activity.widgetId);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
        }
    }
}
