/*
 * Handles one click on the calendar selection screen, with the mode fixed at construction choosing
 * what happens to the shared activity. Modes 0 and 2 clear and unfocus the search field and then
 * briefly shrink the clicked view. Mode 1 closes the screen, and any other mode filters the list
 * by the current search text.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;

public final class ClickAction implements View.OnClickListener {
    public final int mode;
    public final CalendarSelectActivity activity;

    public ClickAction(CalendarSelectActivity calendarSelectActivity, int mode) {
        this.mode = mode;
        this.activity = calendarSelectActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        CalendarSelectActivity calendarSelectActivity = this.activity;
        switch (this.mode) {
            case 0:
                calendarSelectActivity.searchField.setText("");
                calendarSelectActivity.searchField.clearFocus();
                // The animation starts on its own, and the runnable given to withEndAction runs
                // only after the 100 ms shrink ends.
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(7, view));
                return;
            case 1:
                int defaultValue = CalendarSelectActivity.DEFAULT_VALUE;
                calendarSelectActivity.finish();
                // This is called right after finish so that the closing uses these slide
                // animations.
                calendarSelectActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;
            case 2:
                calendarSelectActivity.searchField.setText("");
                calendarSelectActivity.searchField.clearFocus();
                view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new ViewRunnable(8, view));
                return;
            default:
                calendarSelectActivity.filterApps(calendarSelectActivity.searchField.getText().toString());
                calendarSelectActivity.searchField.clearFocus();
                return;
        }
    }
}
