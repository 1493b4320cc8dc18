/*
 * Holds the notification and in-app message id arrays of an outcome source as mutable JSONArray
 * fields, with constructors that fill in empty arrays.
 */
package unnamed;

import org.json.JSONArray;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OutcomeSourceBody {

    public JSONArray inAppMessagesIds;

    public JSONArray notificationIds;

    public OutcomeSourceBody() {
        // Mask 3 has both bits set, so both arrays start as new empty arrays.
        this(null, null, 3, null);
    }

    // Missing arrays flagged in the mask are replaced with empty ones.
    public OutcomeSourceBody(JSONArray notificationIds, JSONArray inAppMessagesIds, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new JSONArray() : notificationIds, (i & 2) != 0 ? new JSONArray() : inAppMessagesIds);
    }

    public OutcomeSourceBody(JSONArray notificationIds) {
        // Mask 2 replaces only the in-app message ids with an empty array, and the given
        // notification ids are kept even if null.
        this(notificationIds, null, 2, null);
    }

    public OutcomeSourceBody(JSONArray notificationIds, JSONArray inAppMessagesIds) {
        this.notificationIds = notificationIds;
        this.inAppMessagesIds = inAppMessagesIds;
    }

    @Override
    public final String toString() {
        return "OutcomeSourceBody{notificationIds=" + this.notificationIds + ", inAppMessagesIds=" + this.inAppMessagesIds + "}";
    }
}
