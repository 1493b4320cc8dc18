package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;

/**
 * The buttons of the app picker: 3 goes back, 1 clears the search, 2 runs the search, and 0
 * clears the search from the empty state.
 */
public final class GalleryClickListener implements View.OnClickListener {
    public final GallerySelectActivity activity;
    public final int action;

    public GalleryClickListener(GallerySelectActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        GallerySelectActivity a = this.activity;
        switch (action) {
            case 3:
                a.finish();
                // After finish, so the slide applies to the closing screen.
                a.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;
            case 1:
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
                a.filterAppsAsync(a.searchField.getText().toString());
                a.searchField.clearFocus();
                return;
        }
    }
}
