package unnamed;

import android.content.DialogInterface;

/**
 * A button of the permission pre-prompt: button 0 (open settings) accepts, any other declines.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final PermissionCallback callback;
    public final int button;

    public DialogButtonListener(PermissionCallback callback, int button) {
        this.callback = callback;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (button == 0) {
            callback.onAccept();
        } else {
            callback.onDecline();
        }
    }
}
