/*
 * Click listener holding a PomodoroSessionActivityNonR and a mode; each click makes that activity
 * save its settings.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivityNonR;

public final class PomodoroClickListener implements View.OnClickListener {
    public final int mode;
    public final PomodoroSessionActivityNonR activity;

    public PomodoroClickListener(PomodoroSessionActivityNonR pomodoroSessionActivityNonR, int mode) {
        this.mode = mode;
        this.activity = pomodoroSessionActivityNonR;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 and every other value run the same saveSettings call, so the mode chosen at
        // construction does not change what a click does.
        switch (this.mode) {
            case 0:
                PomodoroSessionActivityNonR activity = this.activity;
                int i = PomodoroSessionActivityNonR.DEFAULT_VALUE;
                activity.saveSettings();
                break;
            default:
                final PomodoroSessionActivityNonR activity2 = this.activity;
                int i2 = PomodoroSessionActivityNonR.DEFAULT_VALUE;
                activity2.saveSettings();
                break;
        }
    }
}
