/*
 * Click handler for the owning activity, with its behaviour picked by the action code given at
 * construction so one class can serve several buttons. Codes 0 and 2 clear and unfocus the
 * activity's search field and briefly shrink the tapped view, code 1 closes the activity, and any
 * other code runs a search with the field's text.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;

public final class ClickAction2 implements View.OnClickListener {
    public final int action;
    public final TikTokSelectActivity activity;
    
    public ClickAction2(TikTokSelectActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.searchField.setText("");
                activity.searchField.clearFocus();

                // Shrinks the view to 95% over 100 ms, then runs a ViewRunnable built with code 22
                // and bound to the same view.
                view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction(new ViewRunnable(22,view));
                break;
            case 1:
                int mode = TikTokSelectActivity.DEFAULT_ID;
                activity.finish();
                // Called after finish() so the closing transition uses the platform slide
                // animations: the next screen slides in from the left while this one slides out to
                // the right.
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case 2:
                activity.searchField.setText("");
                activity.searchField.clearFocus();

                // Same as code 0, but the view shrinks further, to 90%, and the end-action
                // runnable gets code 21.
                view.animate()
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(100)
                .withEndAction(new ViewRunnable(21,view));
                break;
            default:
                // Reads the text at click time, so whatever the user has typed is searched; focus
                // is cleared afterwards.
                activity.performSearch(activity.searchField.getText().toString());
                activity.searchField.clearFocus();
                break;
        }
    }
}
