/*
 * Dispatches dialog button clicks and cancel events by an integer mode fixed at construction.
 * onClick cancels the dialog for modes 0, 1 and 4 through 11, passes modes 2 and 3 to
 * PermissionDialogHelper.dismissDialog with the clicked button, and plainly dismisses for any
 * other mode. onCancel acts only in mode 1, reporting the cancel to the PermissionCallback held in
 * target as a decline, and throws for every other mode.
 */
package unnamed;

import android.content.DialogInterface;

import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;
import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.activities.TodoListActivityR;
import com.renroza.liquidglass.widgets.helper.PermissionDialogHelper;

public final class DialogCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Chooses the branch in both onClick and onCancel; being final, an instance keeps one behavior
     * for its whole life.
     */
    public final int mode;

    /**
     * Leaves target null, so an instance built here must not receive onCancel in mode 1, which
     * calls a method on target.
     */
    public DialogCancelListener(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (mode) {
            case 0:
                int defaultGenderId = AgeTrackerConfigActivity.DEFAULT_ID;
                // cancel() rather than dismiss(), so a cancel listener registered on the dialog
                // also runs before it closes.
                dialogInterface.cancel();
                break;
            case 1:
                int defaultTemperatureId = AgeTrackerConfigActivityResp.DEFAULT_ID;
                dialogInterface.cancel();
                break;
            case 2:
                // Modes 2 and 3 hand both the dialog and the clicked button index to the helper
                // instead of closing the dialog here.
                PermissionDialogHelper.dismissDialog(dialogInterface, n);
                break;
            case 3:
                PermissionDialogHelper.dismissDialog(dialogInterface, n);
                break;
            case 4:
                int minutes = ReminderActivity.DEFAULT_VALUE;
                dialogInterface.cancel();
                break;
            case 5:
                int minutes1 = ReminderActivity.DEFAULT_VALUE;
                dialogInterface.cancel();
                break;
            case 6:
                int minutes2 = ReminderActivityR.DEFAULT_VALUE;
                dialogInterface.cancel();
                break;
            case 7:
                int minutes3 = ReminderActivityR.DEFAULT_VALUE;
                dialogInterface.cancel();
                break;
            case 8:
                int minutes4 = TodoListActivity.DEFAULT_WIDGET_ID;
                dialogInterface.cancel();
                break;
            case 9:
                int minutes5 = TodoListActivity.DEFAULT_WIDGET_ID;
                dialogInterface.cancel();
                break;
            case 10:
                int minutes6 = TodoListActivityR.DEFAULT_WIDGET_ID;
                dialogInterface.cancel();
                break;
            case 11:
                int minutes7 = TodoListActivityR.DEFAULT_WIDGET_ID;
                dialogInterface.cancel();
                break;
            default:
                // dismiss() closes the dialog without running its cancel listener, unlike the
                // cancel() calls above.
                dialogInterface.dismiss();
                break;
        }
    }

    // The role of a dialog's cancel listener: target is told the dialog was cancelled (mode 1:
    // the permission pre-prompt's callback, which takes it as a decline).
    public Object target;

    /**
     * Use this form for a cancel listener: in mode 1 onCancel casts target to PermissionCallback,
     * so target must implement it.
     */
    public DialogCancelListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (mode) {
            case 1:
                ((PermissionCallback) target).onDecline();
                break;
            default:
                // Any mode other than 1 has no cancel action, so registering such an instance as a
                // cancel listener fails at the first cancel.
                throw new IllegalStateException("DialogCancelListener mode " + mode + " cancels nothing");
        }
    }
}
