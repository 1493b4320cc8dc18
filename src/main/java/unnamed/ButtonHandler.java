package unnamed;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers the clicks of an alert dialog's buttons on the main thread (AppCompat's
 * AlertController.ButtonHandler): a message whose what is a button (-1 positive, -2 negative,
 * -3 neutral) calls its listener with the dialog and that button; what 1 dismisses the dialog in
 * obj.
 */
public final class ButtonHandler extends Handler {
    /** The dialog the buttons belong to; weak, so a pending message does not keep it alive. */
    public WeakReference<DialogInterface> dialogRef;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                break;
            case 1:
                ((DialogInterface) msg.obj).dismiss();
                break;
            default:
                break;
        }
    }
}
