package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions and receiver registration for the widgets and their screens, through the
 * AndroidX compat helpers. The checks return {@link android.content.pm.PackageManager}'s
 * PERMISSION_GRANTED or PERMISSION_DENIED.
 */
public final class PermissionChecker {

    private PermissionChecker() {}

    /** Whether the app holds the permission: PERMISSION_GRANTED (0) or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Same as {@link #checkSelfPermission}. */
    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    /** Same as {@link #checkSelfPermission}. */
    public static int check(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    /** Same as {@link #checkSelfPermission}. */
    public static int e(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    /** Asks the user for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Same as {@link #requestPermissions}. */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }

    /** Same as {@link #requestPermissions}. */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Registers the receiver with the export flags (RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED),
     * which hosts before Android 13 ignore; senders need the permission when it is not null.
     */
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, int flags) {
        return ContextCompat.registerReceiver(context, receiver, filter, broadcastPermission, null, flags);
    }
}
