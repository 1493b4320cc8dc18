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
}
