/*
 * Supplies one header cell per day of the week for a calendar grid, starting at firstDayOfWeek and
 * wrapping past the last day. The no-argument constructor takes the first day from the calendar,
 * and the other takes it from the caller. getItem and getView map a position to a Calendar
 * DAY_OF_WEEK value the same way, and getView sets that day on the shared calendar to read its
 * names.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;

import java.util.Calendar;
import java.util.Locale;

public final class WeekdayAdapter extends BaseAdapter {
    public final Calendar calendar;
    public final int daysInWeek;
    public final int firstDayOfWeek;

    public WeekdayAdapter() {
        Calendar calendar = Calendars.obtain(null);
        this.calendar = calendar;
        // The maximum of DAY_OF_WEEK is the number of days in a week.
        this.daysInWeek = calendar.getMaximum(Calendar.DAY_OF_WEEK);
        this.firstDayOfWeek = calendar.getFirstDayOfWeek();
    }

    public WeekdayAdapter(int firstDayOfWeek) {
        this.calendar = Calendars.obtain(null);
        this.daysInWeek = this.calendar.getMaximum(Calendar.DAY_OF_WEEK);
        this.firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    public final int getCount() {
        return this.daysInWeek;
    }

    @Override
    public final Object getItem(int position) {
        // Positions at or past the day count return null rather than throwing.
        if (position >= this.daysInWeek) {
            return null;
        }
        // For example, with firstDayOfWeek 2 (Monday) and 7 days, position 6 gives 8, which wraps
        // to 1 (Sunday).
        int dayOfWeek = position + this.firstDayOfWeek;
        int daysInWeek = this.daysInWeek;
        return Integer.valueOf(dayOfWeek > daysInWeek ? dayOfWeek - daysInWeek : dayOfWeek);
    }

    @Override
    public final long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) view;
        // A recycled view is reused as it is; only a null one is inflated.
        if (view == null) {
            textView = (TextView) ViewInflater.inflate(viewGroup, R.layout.mtrl_calendar_day_of_week, viewGroup, false);
        }
        int dayOfWeek = position + this.firstDayOfWeek;
        int daysInWeek = this.daysInWeek;
        if (dayOfWeek > daysInWeek) {
            dayOfWeek -= daysInWeek;
        }
        Object[] objArr = new Object[1];
        this.calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        // The visible text is the narrow name in the view's locale. The content
        // description uses the long name in the default locale.
        textView.setText(this.calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.NARROW_FORMAT, textView.getResources().getConfiguration().locale));
        String string = viewGroup.getContext().getString(R.string.mtrl_picker_day_of_week_column_header);
        objArr[0] = this.calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        textView.setContentDescription(String.format(string, objArr));
        return textView;
    }
}
