/*
 * Carries one int update for a UI object and applies it when run, so the change can be posted as a
 * Runnable instead of done inline. The constructors fix the target, kind and value. run casts the
 * target to the type its kind expects, so a target of the wrong type fails with
 * ClassCastException.
 */
package unnamed;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;
import com.google.android.material.button.MaterialButton;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

/**
 * Applies one int to a target picked by kind: 0 blur template row, 1 brightness slider, 2 button
 * icon size, 3 ConstraintUtils; any other kind does nothing.
 */
public final class TaskRunnable2 implements Runnable {
    public final Object target;
    public final int kind;
    public final int value;

    public TaskRunnable2(int value, BrightnessSlideBar brightnessSlideBar) {
        // Shortcut constructor for the brightness slider kind.
        this.kind = 1;
        this.value = value;
        this.target = brightnessSlideBar;
    }

    public TaskRunnable2(int value, int kind, final Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        Object target = this.target;
        final int value = this.value;
        int defaultIconColor = 0;
        switch (kind) {
            case 0: {
                final BlurConfigActivity blurConfigActivity = (BlurConfigActivity)target;
                // Skips the update when the adapter is missing or the activity is finishing or
                // destroyed.
                if (blurConfigActivity.templateAdapter != null && !blurConfigActivity.isFinishing() && !blurConfigActivity.isDestroyed()) {
                    // The value is looked up as an element of filteredIndices, which maps it to
                    // its position in the filtered list. With filteredIndices 4, 7, 9, the value 7
                    // refreshes position 1 and the value 5 refreshes nothing.
                    final int index = blurConfigActivity.filteredIndices.indexOf(value);
                    if (index >= 0) {
                        blurConfigActivity.templateAdapter.notifyItemChanged(index);
                    }
                    return;
                }
                return;
            }
            case 1: {
                final BrightnessSlideBar brightnessSlideBar = (BrightnessSlideBar)target;
                final int defaultIconColor2 = ColorSettingsActivity.defaultIconColor;
                // Opaque black or any fully black RGB moves the selector to the end
                if (value == -16777216 || (value & 0xFFFFFF) == 0x0) {
                    defaultIconColor = 1;
                }
                // Any other color leaves the selector where it is.
                if (defaultIconColor != 0) {
                    brightnessSlideBar.setSelectorPosition(1.0f);
                }
                return;
            }
            case 3: {
                target = ((ConstraintUtils)target);
                ((ConstraintUtils)target).update(value);
                return;
            }
        }
    }
}
