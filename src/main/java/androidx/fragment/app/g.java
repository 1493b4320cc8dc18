package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * DialogFragment under the name R8 gave it, with the members its subclasses and observers use
 * under R8's names: g() creates the dialog, r tells whether the fragment shows as a dialog
 * (mShowsDialog), v is the dialog it created (mDialog).
 */
public class g extends DialogFragment {
    public boolean r = true;
    public Dialog v;

    /** Creates the dialog to show; by default the one DialogFragment creates. */
    public Dialog g() {
        return super.onCreateDialog(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.r = this.r && getShowsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = g();
        this.v = dialog;
        if (!this.r) {
            super.setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void setShowsDialog(boolean showsDialog) {
        super.setShowsDialog(showsDialog);
        this.r = showsDialog;
    }

    /** The listener told when the dialog is dismissed (mOnDismissListener): the fragment itself. */
    public android.content.DialogInterface.OnDismissListener n = this;
}
