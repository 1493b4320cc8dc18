/*
 * Click handler for the widget search screen that acts by its mode: mode 0 closes the activity,
 * and any other mode empties the search input field.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.WidgetSearchActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final WidgetSearchActivity activity;
    public final int mode;

    public ActivityClickListener(WidgetSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode){
            case 0:
                String[] str = WidgetSearchActivity.CATEGORY_NAMES;
                this.activity.finish();
                break;
            // Every non-zero mode lands here, negative values included.
            default:
                this.activity.searchInput.setText("");
        }
    }
}
