package unnamed;

import android.widget.CompoundButton;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;

/**
 * The switches of PhotoActivityCircleDuplicate. Kind 0 keeps the black-and-white choice and redraws
 * the preview; any other kind keeps the change-on-unlock choice.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final PhotoActivityCircleDuplicate activity;
    public final int kind;

    public CheckedChangeHandler(PhotoActivityCircleDuplicate activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (kind == 0) {
            activity.setBlackAndWhite(isChecked);
        } else {
            activity.changeOnUnlock = isChecked;
        }
    }
}
