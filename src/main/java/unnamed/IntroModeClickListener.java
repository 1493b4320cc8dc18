package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.IntroActivity;

/**
 * The glass-mode cards of the intro: 0 picks static glass, 1 dynamic glass; the page shows the
 * choice at once.
 */
public final class IntroModeClickListener implements View.OnClickListener {
    public final IntroActivity activity;
    public final View page;
    public final int choice;

    public IntroModeClickListener(IntroActivity activity, View page, int choice) {
        this.activity = activity;
        this.page = page;
        this.choice = choice;
    }

    @Override
    public void onClick(View view) {
        activity.dynamicMode = choice == 1;
        activity.bindModePage(page);
    }
}
