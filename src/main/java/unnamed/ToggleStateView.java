package unnamed;

import android.view.View;

/**
 * A view part that a click flips between its two states, 1 and 2, and then refreshes
 * ({@link ViewClickDispatcher2} kind 3).
 */
public abstract class ToggleStateView {
    public int state;

    /** The list of months that the calendar scrolls (MaterialCalendar's recyclerView). */
    public androidx.recyclerview.widget.RecyclerView recyclerView;

    public abstract void setState(int state);

    public abstract View getView();

    public abstract void refreshView(View root);

    // The date picker's calendar (Material's MaterialCalendar), whose selector is the state (1 the
    // days, 2 the years) and whose year list is YearAdapter.

    /** The months offered (calendarConstraints), as the year list reads them. */
    public SliderBounds constraints;

    /** The same months, as a year click clamps to them. */
    public SliderBounds bounds;

    public YearItemStyles styles;

    public xj4 dateSelector;

    /** The month shown (current). */
    public SliderValue model;

    /** The month dropdown (monthDropSelect), null while the calendar has none. */
    public View view;

    /** Shows month (setCurrentMonth). */
    public abstract void setValue(SliderValue month);

    /** Switches the selector to state (setSelector), as a click does. */
    public void notifyChanged(int state) {
        setState(state);
    }
}
