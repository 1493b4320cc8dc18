/*
 * A click listener bound to a pomodoro session activity and an action code.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivity;

public final class PomodoroClickListener2 implements View.OnClickListener {
    public final int action;
    public final PomodoroSessionActivity activity;

    public PomodoroClickListener2(PomodoroSessionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 and every other code do the same thing, calling the activity's saveSettings, so
        // the code does not change the outcome.
        switch (this.action) {
            case 0:
                PomodoroSessionActivity activity = this.activity;
                int defaultValue = PomodoroSessionActivity.DEFAULT_VALUE;

                activity.saveSettings();
                return;
            default:
                activity = this.activity;
                defaultValue = PomodoroSessionActivity.DEFAULT_VALUE;
                activity.saveSettings();
        }
    }
}
