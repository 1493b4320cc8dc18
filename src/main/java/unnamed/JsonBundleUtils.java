/*
 * Static JSON helpers for copying a Bundle into a JSONObject, reading a JSONArray as a set of
 * strings, widening boxed numbers, and rewriting the external_user_id value inside a serialized
 * object. Failures are handled per helper: the Bundle copy logs and goes on per key, while the
 * array read rethrows whatever it hits.
 */
package unnamed;

import com.onesignal.debug.LogLevel;
import com.onesignal.debug.internal.logging.Logging;

import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBundleUtils {

    public static final JsonBundleUtils INSTANCE;

    static {
        INSTANCE = new JsonBundleUtils();
    }

    private JsonBundleUtils() {
    }

    public static final JSONObject bundleToJson(final Bundle bundle) {
        bundle.getClass();
        final JSONObject jsonObject = new JSONObject();
        for (final String s : bundle.keySet()) {
            try {
                jsonObject.put(s, bundle.get(s));
            } catch (JSONException ex) {
                final String concatStrings = WidgetHelpers.concatStrings("bundleAsJSONObject error for key: ", s);
                final Logging instance = Logging.INSTANCE;
                Logging.log(LogLevel.ERROR, concatStrings, ex);
            }
        }
        return jsonObject;
    }

    public static final LinkedHashSet<String> jsonArrayToSet(final JSONArray jsonArray) {
        try {
            jsonArray.getClass();
            // LinkedHashSet keeps first-seen order and drops duplicates: ["a","b","a"] gives {a,
            // b}.
            final LinkedHashSet<String> set = new LinkedHashSet<String>();
            final int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                final String string = jsonArray.getString(i);
                string.getClass();
                set.add(string);
            }
            return set;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original exception itself, so the outer throw is never
            // reached and only gives the expression a type.
            throw sneakyThrow(thrown);
        }
    }

    public static final Object toJsonPrimitive(final Object o) {
        final Class<?> class1 = o.getClass();
        // Integer 5 becomes Long 5 and Float 1.5f becomes Double 1.5; other types come back
        // unchanged, and a null argument fails at getClass.
        if (class1.equals(Integer.class)) {
            return (long) (int) o;
        }
        Object value = o;
        if (class1.equals(Float.class)) {
            value = (double) (float) o;
        }
        return value;
    }

    public static final String redactExternalUserId(final JSONObject jsonObject) {
        jsonObject.getClass();
        final String string = jsonObject.toString();
        string.getClass();
        if (!jsonObject.has("external_user_id")) {
            return string;
        }
        // Lookbehind and lookahead match only the text between "external_user_id":" and the next
        // quote, leaving the quotes in place.
        final Matcher matcher = Pattern.compile("(?<=\"external_user_id\":\").*?(?=\")").matcher(string);
        if (!matcher.find()) {
            return string;
        }
        final String group = matcher.group(0);
        if (group != null) {
            // Each match is replaced by the first match's text with \/ turned into /, so a\/b
            // becomes a/b; quoteReplacement keeps $ and \ in that text from being read as group
            // references.
            final String replaceAll = matcher.replaceAll(Matcher.quoteReplacement(StringUtils.replace(group, "\\/", "/")));
            replaceAll.getClass();
            return replaceAll;
        }
        return string;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
