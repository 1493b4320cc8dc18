package unnamed;

import android.widget.TextView;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;

public final class SliderChangeListener implements SliderValueListener2 {
    public final int kind;
    public final PhotoActivityCircleDuplicate activity;

    public SliderChangeListener(PhotoActivityCircleDuplicate activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * kind selects the target: 0 is name position, 1 is text size, 2 is opacity, and anything else
     * is interval minutes. fromUser is ignored.
     */
    public final void onValueChange(float value, boolean fromUser) {
        int i = kind;
        PhotoActivityCircleDuplicate photoActivityCircleDuplicate = activity;
        switch (i) {
            case 0:
                photoActivityCircleDuplicate.namePosition = value;
                return;
            case 1:
                photoActivityCircleDuplicate.textSize = value;
                String str = "Normal";
                // Both bounds are inclusive: 0.18 is Small, 0.32 is Large and 0.25 is Normal.
                if (value <= 0.18f) {
                    str = "Small";
                } else if (value >= 0.32f) {
                    str = "Large";
                }
                photoActivityCircleDuplicate.textSizeValueText.setText(str);
                return;
            case 2:
                // Truncates toward zero, so 57.9 becomes 57 percent.
                int intValue = (int) value;
                photoActivityCircleDuplicate.opacity = intValue;
                TextView textView = photoActivityCircleDuplicate.opacityValueText;
                if (textView != null) {
                    WidgetUtils.setTextWithSuffix(intValue, "%", textView);
                }
                // The preview is refreshed even when the label view is null.
                photoActivityCircleDuplicate.applyPreviewFilter();
                return;
            default:
                int minutes = (int) value;
                photoActivityCircleDuplicate.intervalMinutes = minutes;
                photoActivityCircleDuplicate.updateIntervalLabel(minutes);
                return;
        }
    }
}
