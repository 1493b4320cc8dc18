package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.debug.LogLevel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OneSignal's preferences as their readers see them: a string value of a named preference store,
 * or the default when it holds none; and, for the crash reporter (which runs before the SDK's
 * services exist), the SDK's own "OneSignal" store read directly: the stored config model and
 * what it says of the app id and the remote log level.
 */
public class PreferenceStore {
    public final Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public String getString(String store, String key, String defaultValue) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /** The SDK's "OneSignal" preference store, or null without a context. */
    public SharedPreferences getPrefs() {
        return context == null ? null : context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
    }

    /** The stored config model (the first entry of MODEL_STORE_config), or null when none is stored. */
    public JSONObject readIdentityJson() throws Exception {
        SharedPreferences prefs = getPrefs();
        String stored = prefs != null ? prefs.getString("MODEL_STORE_config", null) : null;
        if (stored == null || stored.length() == 0) {
            return null;
        }
        JSONArray models = new JSONArray(stored);
        return models.length() > 0 ? models.getJSONObject(0) : null;
    }

    /**
     * An app id for a config that holds none: the one an older SDK stored (GT_APP_ID), else a new
     * random one.
     */
    public String generateAppId(JSONObject config) {
        SharedPreferences prefs = getPrefs();
        String legacy = prefs != null ? prefs.getString("GT_APP_ID", null) : null;
        return legacy != null && legacy.length() > 0 ? legacy : UUID.randomUUID().toString();
    }

    /** The remote log level the stored config asks for (remoteLoggingParams.logLevel), or null. */
    public LogLevel getSubscriptionLevel() throws Exception {
        JSONObject config = readIdentityJson();
        JSONObject params = config != null ? config.optJSONObject("remoteLoggingParams") : null;
        String level = params != null ? params.optString("logLevel", null) : null;
        return level == null ? null : LogLevel.valueOf(level.toUpperCase(java.util.Locale.ROOT));
    }
}
