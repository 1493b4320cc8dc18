/*
 * Supplies a dialog for a fragment, preferring a dialog assigned from outside and otherwise
 * building and caching an empty AlertDialog, and passes cancel events on to an optional listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogFragment extends androidx.fragment.app.g {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;

    @Override
    public final Dialog g() {
        if (this.dialog != null) {
            return this.dialog;
        }
        this.r = false;
        // The AlertDialog is built only once and later calls return the cached one; checkNotNull
        // fails when the fragment has no context.
        if (this.alertDialog == null) {
            Context context = this.getContext();
            com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
            this.alertDialog = new AlertDialog.Builder(context).create();
        }
        return this.alertDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }
}
