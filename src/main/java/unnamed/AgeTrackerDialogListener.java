/*
 * Once a dialog is shown, this listener attaches a click listener to its positive button. The
 * `mode` value picks the activity type that `owner` is cast to and the mode passed on, and the
 * listener is built at show time so it can fetch the button. A mismatch between `mode` and the
 * real activity class throws `ClassCastException` when the dialog shows.
 */
package unnamed;

import android.content.DialogInterface;

import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;
import com.google.android.material.textfield.TextInputEditText;

public final class AgeTrackerDialogListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final BaseActivity owner;
    public final AppDialog binding;
    public final TextInputEditText editText;
    public final long[] longValues;
    public final int position;

    public AgeTrackerDialogListener(int position, int mode, AppDialog binding, BaseActivity owner, TextInputEditText editText, long[] longValues) {
        this.mode = mode;
        this.owner = owner;
        this.binding = binding;
        this.editText = editText;
        this.longValues = longValues;
        this.position = position;
    }

    @Override
    public final void onShow(DialogInterface di) {

        // Any nonzero mode counts as the response variant, so mode 2 casts to
        // `AgeTrackerConfigActivityResp` and passes 1 on. The click listener gets the same
        // position, text field and `longValues` array, so both listeners read and write the same
        // `long[]`.
        if (mode != 0) {
            AgeTrackerConfigActivityResp ageTrackerConfigActivity = (AgeTrackerConfigActivityResp) owner;
            binding.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    new AgeTrackerClickListener(position, 1, binding, ageTrackerConfigActivity, editText, longValues));
            
        } else {
            AgeTrackerConfigActivity ageTrackerConfigActivity = (AgeTrackerConfigActivity) owner;
            binding.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    new AgeTrackerClickListener(position, 0, binding, ageTrackerConfigActivity, editText, longValues));
            
        }
    }
}
