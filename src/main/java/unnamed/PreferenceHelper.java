package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference look-ups shared by widgets and their configuration screens.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {}

    /**
     * The app's default preferences, where the widgets' unlock flags live.
     */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The string stored under the builder's text followed by index, e.g. "location42", or
     * defaultValue when none is stored.
     */
    public static String getIndexedString(StringBuilder key, int index, SharedPreferences prefs,
                                          String defaultValue) {
        return prefs.getString(key.append(index).toString(), defaultValue);
    }
}
