package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Lists one weekday per cell, starting at firstDayOfWeek and wrapping past the last day.
 */
public final class WeekdayAdapter extends BaseAdapter {
    public final Calendar calendar;
    public final int daysInWeek;
    public final int firstDayOfWeek;

    public WeekdayAdapter() {
        Calendar calendar = Calendars.obtain(null);
        this.calendar = calendar;
        // Field 7 is Calendar.DAY_OF_WEEK. Its maximum is the number of days in a week.
        this.daysInWeek = calendar.getMaximum(7);
        this.firstDayOfWeek = calendar.getFirstDayOfWeek();
    }

    public WeekdayAdapter(int i) {
        this.calendar = Calendars.obtain(null);
        this.daysInWeek = this.calendar.getMaximum(7);
        this.firstDayOfWeek = i;
    }

    @Override
    public final int getCount() {
        return this.daysInWeek;
    }

    @Override
    public final Object getItem(int i) {
        if (i >= this.daysInWeek) {
            return null;
        }
        // Calendar day numbers run from 1 to daysInWeek. With 7 days and first day 2, position 6
        // gives 8, which wraps to 1.
        int i2 = i + this.firstDayOfWeek;
        int i3 = this.daysInWeek;
        return Integer.valueOf(i2 > i3 ? i2 - i3 : i2);
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) view;
        // A recycled view is reused as is. Only a null view inflates a new one.
        if (view == null) {
            textView = (TextView) ViewInflater.inflate(viewGroup, R.layout.mtrl_calendar_day_of_week, viewGroup, false);
        }
        int i2 = i + this.firstDayOfWeek;
        int i3 = this.daysInWeek;
        if (i2 > i3) {
            i2 -= i3;
        }
        Object[] objArr = new Object[1];
        this.calendar.set(7, i2);
        // The visible text is the narrow name (style 4) in the view's locale. The content
        // description uses the long name (style 2) in the default locale.
        textView.setText(this.calendar.getDisplayName(7, 4, textView.getResources().getConfiguration().locale));
        String string = viewGroup.getContext().getString(R.string.mtrl_picker_day_of_week_column_header);
        objArr[0] = this.calendar.getDisplayName(7, 2, Locale.getDefault());
        textView.setContentDescription(String.format(string, objArr));
        return textView;
    }
}
