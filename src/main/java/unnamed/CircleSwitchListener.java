package unnamed;

import android.widget.CompoundButton;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

/**
 * The switches of PhotoActivityCircleRounded. Kind 0 keeps the black-and-white choice and redraws
 * the preview; any other kind keeps the change-on-unlock choice.
 */
public final class CircleSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final PhotoActivityCircleRounded activity;
    public final int kind;

    public CircleSwitchListener(PhotoActivityCircleRounded activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (kind == 0) {
            activity.grayscaleEnabled = isChecked;
            activity.applyPreviewStyle(isChecked);
        } else {
            activity.changeOnUnlock = isChecked;
        }
    }
}
