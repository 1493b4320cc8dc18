package unnamed;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDown;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDownResp;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventOval;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * "OK" of the event date picker on the countdown setup screens (kind 2
 * WidgetConfigActivityEventCountDown, 3 WidgetConfigActivityEventCountDownResp, 4
 * WidgetConfigActivityEventOval): the picked day becomes the screen's calendar date, at the
 * day's last millisecond, and is shown in the date field. The picker reports the day as UTC
 * midnight, so the day is read in UTC. The widgets count whole days left and roll a recurring
 * event on once its time has passed, so an event held to the end of its day shows the days
 * between the dates, and 0 (not next year's) on the day itself.
 */
public final class DateChangeListener implements MaterialPickerOnPositiveButtonClickListener<Long> {
    public final int kind;
    public final Object activity;

    public DateChangeListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onPositiveButtonClick(Long selection) {
        if (selection == null) {
            return;
        }
        Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        picked.setTimeInMillis(selection);
        int year = picked.get(Calendar.YEAR);
        int month = picked.get(Calendar.MONTH);
        int day = picked.get(Calendar.DAY_OF_MONTH);
        switch (kind) {
            case 2: {
                WidgetConfigActivityEventCountDown screen = (WidgetConfigActivityEventCountDown) activity;
                setDay(screen.calendar, year, month, day);
                screen.dateEditText.setText(screen.dateFormat.format(screen.calendar.getTime()));
                break;
            }
            case 3: {
                WidgetConfigActivityEventCountDownResp screen = (WidgetConfigActivityEventCountDownResp) activity;
                setDay(screen.calendar, year, month, day);
                screen.dateEditText.setText(screen.dateFormat.format(screen.calendar.getTime()));
                break;
            }
            default: {
                WidgetConfigActivityEventOval screen = (WidgetConfigActivityEventOval) activity;
                setDay(screen.calendar, year, month, day);
                screen.dateEditText.setText(screen.dateFormat.format(screen.calendar.getTime()));
                break;
            }
        }
    }

    private static void setDay(Calendar calendar, int year, int month, int day) {
        calendar.set(year, month, day, 23, 59, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }
}
