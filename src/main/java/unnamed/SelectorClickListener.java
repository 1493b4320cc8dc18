package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;

/**
 * The buttons of the app picker: 1 goes back, 2 clears the search, 3 runs the search (on the activity's executor), and 0
 * clears the search from the empty state.
 */
public final class SelectorClickListener implements View.OnClickListener {
    public final MusicAppSelectActivity activity;
    public final int action;

    public SelectorClickListener(MusicAppSelectActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        MusicAppSelectActivity a = this.activity;
        switch (action) {
            case 1:
                a.finish();
                // After finish, so the slide applies to the closing screen.
                a.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;
            case 2:
                a.searchField.setText("");
                a.searchField.clearFocus();
                view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new ViewRunnable(action, view));
                return;
            case 0:
                a.searchField.setText("");
                a.searchField.clearFocus();
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewRunnable(action, view));
                return;
            default:
                a.executor.execute(new TaskRunner(29, a, a.searchField.getText().toString()));
                a.searchField.clearFocus();
                return;
        }
    }
}
