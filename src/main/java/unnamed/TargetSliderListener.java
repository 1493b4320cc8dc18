package unnamed;

import com.google.android.material.slider.Slider;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivity;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivityNonR;

/**
 * Minutes slider of the pomodoro session screens (kind 0 PomodoroSessionActivity, 1
 * PomodoroSessionActivityNonR): the slider's value becomes the session length and the matching
 * preset chip is checked. Values set while updatingChips is raised come from a preset chip and are
 * already applied, so they are skipped.
 */
public final class TargetSliderListener implements Slider.OnChangeListener {
    public final Object activity;
    public final int kind;

    public TargetSliderListener(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        if (kind == 0) {
            PomodoroSessionActivity screen = (PomodoroSessionActivity) activity;
            if (screen.updatingChips) {
                return;
            }
            screen.minutes = Math.round(value);
            screen.updateMinutesText();
            screen.selectMatchingChip();
        } else {
            PomodoroSessionActivityNonR screen = (PomodoroSessionActivityNonR) activity;
            if (screen.updatingChips) {
                return;
            }
            screen.minutes = Math.round(value);
            screen.updateMinutesText();
            screen.selectMatchingChip();
        }
    }
}
