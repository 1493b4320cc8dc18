/*
 * Responds to switches on the photo circle screen. kind 0 stores the black-and-white choice and
 * redraws the preview at once, and any other kind stores the change-on-unlock choice without a
 * redraw.
 */
package unnamed;

import android.widget.CompoundButton;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;

public final class PhotoCircleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final PhotoActivityCircle activity;

    public PhotoCircleCheckListener(PhotoActivityCircle photoActivityCircle, int kind) {
        this.kind = kind;
        this.activity = photoActivityCircle;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                PhotoActivityCircle photoActivityCircle = this.activity;
                photoActivityCircle.blackAndWhite = isChecked;
                photoActivityCircle.applyPreviewFilter();
                return;
            default:
                this.activity.changeOnUnlock = isChecked;
                return;
        }
    }
}
