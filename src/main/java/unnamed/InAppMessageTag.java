package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

/*
 * An in-app message tag holding the optional "adds" object and "removes" array read from JSON.
 */

public final class InAppMessageTag {
    public final JSONObject adds;  // Tags to be added, null if absent
    public final JSONArray removes;  // Tags to be removed, null if absent

    static {
        new Companion(null);
    }

    public InAppMessageTag(JSONObject json) throws JSONException {
        // The has check makes a missing key give null. A present key with the wrong type still
        // throws JSONException.
        this.adds = json.has("adds") ? json.getJSONObject("adds") : null;
        this.removes = json.has("removes") ? json.getJSONArray("removes") : null;
    }

    @Override
    public final String toString() {
        return "OSInAppMessageTag{adds=" + this.adds + ", removes=" + this.removes + '}';
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
