/*
 * Supplies the years for a date picker's year grid, one text cell per year starting at the
 * constraints' start year. Each bind sets the label and an accessibility description and picks a
 * plain, current-year or selected-year style. It adds a focus ring when the theme enables one and
 * attaches a click listener carrying the year. The picker state passed in supplies the
 * constraints, styles and date selector that all of this reads.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.focus.FocusRingDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class YearAdapter extends RecyclerView.Adapter {

    public final ToggleStateView pickerState;

    public YearAdapter(ToggleStateView toggleStateView) {
        this.pickerState = toggleStateView;
    }

    @Override
    public final int getItemCount() {
        // Position 0 is the start year and the last position is the start year plus yearCount
        // minus 1.
        return pickerState.constraints.yearCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
        Object[] formatArgs = new Object[1];
        ToggleStateView toggleStateView = this.pickerState;
        int startYear = toggleStateView.constraints.start.year;
        // For example, a start year S at position 5 binds year S + 5.
        int year = startYear + position;
        TextView textView = textViewHolder.textView;
        Locale locale = Locale.getDefault();
        formatArgs[0] = Integer.valueOf(year);
        // Formats with the default locale, so the digits follow that locale's numbering.
        textView.setText(String.format(locale, "%d", formatArgs));
        TextView yearView = textViewHolder.textView;
        Context context = yearView.getContext();
        Calendar today = UtcCalendarProvider.getTodayCalendar();
        // Calendar field 1 is YEAR, so the current year gets the "current year" description.
        boolean isCurrentYear = today.get(1) == year;
        int descriptionRes = R.string.mtrl_picker_navigate_to_year_description;
        if (isCurrentYear) {
            descriptionRes = R.string.mtrl_picker_navigate_to_current_year_description;
        }
        yearView.setContentDescription(String.format(context.getString(descriptionRes), Integer.valueOf(year)));
        Calendar calendar = UtcCalendarProvider.getTodayCalendar();
        YearItemStyles calendarStyle = toggleStateView.styles;
        // The style starts as todayYear for the current year, or year otherwise.
        ItemStyle itemStyle = calendar.get(1) == year ? (ItemStyle) calendarStyle.todayYear : (ItemStyle) calendarStyle.year;
        ArrayList selectedDays = toggleStateView.dateSelector.getSelectedDays();
        int size = selectedDays.size();
        // Any selected day that falls in this year switches the style to selectedYear. The loop
        // reuses the calendar, overwriting its time with each selected day.
        for (int index = 0; index < size; index++) {
            calendar.setTimeInMillis(((Long) selectedDays.get(index)).longValue());
            if (calendar.get(1) == year) {
                itemStyle = (ItemStyle) calendarStyle.selectedYear;
            }
        }
        itemStyle.applyTo(yearView);
        // A view whose foreground is already a focus ring is not wrapped again.
        if (!(yearView.getForeground() instanceof FocusRingDrawable)) {
            Context themedContext = yearView.getContext();
            Drawable foreground = yearView.getForeground();
            ColorDrawable unusedDrawable = FocusRingDrawable.z;
            // The theme's focusRingsEnabled attribute decides whether the current foreground gets
            // wrapped in a ring, with false given as the fallback.
            if (ThemeAttributes.resolveBoolean(themedContext.getTheme(), R.attr.focusRingsEnabled, false)) {
                foreground = new FocusRingDrawable(themedContext, foreground);
            }
            if (foreground instanceof FocusRingDrawable) {
                FocusRingDrawable focusRingDrawable = (FocusRingDrawable) foreground;
                // The ring takes the item style's shape and top inset, so it follows the cell's
                // outline.
                ItemShapeModel itemShape = (ItemShapeModel) itemStyle.itemShape;
                FocusRingState ringState = focusRingDrawable.y;
                ringState.shape = itemShape;
                ringState.insetTop = ((Rect) itemStyle.insets).top;
                yearView.setForeground(focusRingDrawable);
            }
        }
        // A view is marked selected only when the selectedYear style won above.
        yearView.setSelected(itemStyle == ((ItemStyle) calendarStyle.selectedYear));
        // Each bind attaches a new listener carrying the year for this position.
        yearView.setOnClickListener(new SliderAccessibilityClickListener(this, year));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The cell is inflated without being attached to the parent, because RecyclerView attaches
        // item views itself.
        return new TextViewHolder((TextView) WidgetUtils.inflate(viewGroup, R.layout.mtrl_calendar_year, viewGroup, false));
    }
}
