/*
 * Shows a dialog telling the user that a permission is unavailable. Title and message come from
 * string resources formatted with the caller's text. The buttons offer to open settings or
 * decline, and separate listeners handle cancel and dismiss. If the window can't be shown, the
 * error is logged and the callback is told the user declined, so the caller always gets an
 * outcome.
 */
package unnamed;

import com.onesignal.debug.LogLevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

import com.renroza.liquidglass.widgets.R;

import java.util.Arrays;

public final class PermissionDialog {
    public static final PermissionDialog INSTANCE = new PermissionDialog();

    private PermissionDialog() {}

    public static void showPermissionDialog(Activity activity, String titleArg, String messageArg, PermissionCallback callback) {
        String titleAndroidPermission = activity.getString(R.string.permission_not_available_title);
        Object[] titleArgs = {titleArg};
        // The single argument fills the resource's format placeholder; the message is built the
        // same way below.
        String title = String.format(titleAndroidPermission, Arrays.copyOf(titleArgs, titleArgs.length));
        String messageMissingAndroidPermissions = activity.getString(R.string.permission_not_available_message);
        Object[] messageArgs = {messageArg};
        String message = String.format(messageMissingAndroidPermissions, Arrays.copyOf(messageArgs, messageArgs.length));
        try {
            // The positive button gets listener mode 0, the negative one mode 1, and cancelling
            // uses cancel-listener mode 1.
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.permission_not_available_open_settings_option, new DialogButtonListener(callback, 0)).setNegativeButton(android.R.string.no, new DialogButtonListener(callback, 1)).setOnCancelListener(new DialogCancelListener(1, callback)).setOnDismissListener(new DialogDismissListener(0)).show();
        } catch (WindowManager.BadTokenException e) {
            OneSignalLogger.log(LogLevel.ERROR, "Alert dialog for Android settings was skipped because the activity was unavailable to display it.");
            // `BadTokenException` means the activity window can't host the dialog, so the decline
            // path runs instead.
            callback.onDecline();
        }
    }
}
