/*
 * Forwards a dialog's cancel event to a DialogFragment's own onCancel, passing the fragment's
 * current dialog instead of the interface it was given.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public final class FragmentDialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogFragment fragment;
    public FragmentDialogCancelListener(DialogFragment fragment) { this.fragment = fragment; }
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
       DialogFragment fragment = this.fragment;
       Dialog dialog = fragment.getDialog();
        // Skipped when the fragment has no dialog, so onCancel is never given null.
        if (dialog != null) {
            fragment.onCancel(dialog); }
    }
}
