package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags of the app (e.g. whether a link was already copied), kept in the "user_prefs" file.
 */
public final class UserPrefs {
    private UserPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void save(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
