package unnamed;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

/**
 * The sliders of PhotoActivityCircleRounded: kind 0 interval minutes, 1 opacity, 2 name position,
 * 3 text size. The values are kept on the screen and stored when it saves.
 */
public final class CircleSliderListener implements SliderValueListener2 {
    public final PhotoActivityCircleRounded activity;
    public final int kind;

    public CircleSliderListener(PhotoActivityCircleRounded activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(float value, boolean fromUser) {
        PhotoActivityCircleRounded activity = this.activity;
        switch (kind) {
            case 0: {
                int minutes = (int) value;
                activity.intervalMinutes = minutes;
                activity.updateIntervalLabel(minutes);
                return;
            }
            case 1: {
                int percent = (int) value;
                activity.opacity = percent;
                if (activity.opacityValueText != null) {
                    WidgetUtils.setValueText(percent, "%", activity.opacityValueText);
                }
                activity.applyPreviewStyle(activity.grayscaleEnabled);
                return;
            }
            case 2:
                activity.namePosition = value;
                NameTextWatcher.refreshOverlay(activity);
                return;
            default: {
                activity.textSize = value;
                // 0.18 or less reads Small, 0.32 or more Large, and everything between Normal.
                activity.textSizeValueText.setText(value <= 0.18f ? "Small" : (value >= 0.32f ? "Large" : "Normal"));
                NameTextWatcher.refreshOverlay(activity);
                return;
            }
        }
    }
}
