/*
 * Handles clicks on the habit screen, chosen by mode: moving the shown calendar back or forward
 * one month and re-rendering it, or saving the title and finishing with an OK result that carries
 * the widget id.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.HabitActivityNonR;

public final class HabitActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final HabitActivityNonR habitActivity;

    public HabitActivityClickListener(HabitActivityNonR habitActivityNonR, int mode) {
        this.mode = mode;
        this.habitActivity = habitActivityNonR;
    }

    @Override
    public final void onClick(View view) {
        int i = mode;
        HabitActivityNonR habitActivityNonR = habitActivity;
        switch (i) {
            case 0:
                // Field 2 is Calendar.MONTH, so this steps back one month, and add rolls the year
                // over when needed; case 1 steps forward the same way.
                habitActivityNonR.calendar.add(2, -1);
                habitActivityNonR.renderCalendar();
                return;
            case 1:
                habitActivityNonR.calendar.add(2, 1);
                habitActivityNonR.renderCalendar();
                return;
            case 2:
                // Mode 2 and any other value do the same thing. An OK result carrying the widget
                // id is how a widget configuration screen confirms the widget.
                habitActivityNonR.saveTitle();
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", habitActivityNonR.widgetId);
                habitActivityNonR.setResult(Activity.RESULT_OK, intent);
                habitActivityNonR.finish();
                return;
            default:
                habitActivityNonR.saveTitle();
                Intent intent2 = new Intent();
                intent2.putExtra("appWidgetId", habitActivityNonR.widgetId);
                habitActivityNonR.setResult(Activity.RESULT_OK, intent2);
                habitActivityNonR.finish();
                return;
        }
    }
}
