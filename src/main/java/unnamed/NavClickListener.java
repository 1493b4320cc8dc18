package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.WidgetListActivity;

/**
 * Buttons of the widget list's title bar: 0 goes back, 1 shows the widget info dialog.
 */
public final class NavClickListener implements View.OnClickListener {
    public final WidgetListActivity activity;
    public final int kind;

    public NavClickListener(WidgetListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.getOnBackPressedDispatcher().onBackPressed();
        } else {
            activity.showWidgetInfoDialog();
        }
    }
}
