package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Permission checks of the widgets and their screens. Each returns
 * {@link android.content.pm.PackageManager}'s PERMISSION_GRANTED (0) or PERMISSION_DENIED.
 */
public final class PermissionHelper {

    private PermissionHelper() {}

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
}
