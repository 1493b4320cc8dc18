package unnamed;

import org.json.JSONArray;

/**
 * One side (direct or indirect) of an outcome source: the ids of the notifications (a) and of the
 * in-app messages (b) it names, either of which may be null.
 */
public final class OutcomeSourceIds {
    public JSONArray a;
    public JSONArray b;

    public OutcomeSourceIds(JSONArray notificationIds, JSONArray inAppMessagesIds) {
        this.a = notificationIds;
        this.b = inAppMessagesIds;
    }

    @Override
    public String toString() {
        return "OutcomeSourceBody{notificationIds=" + this.a + ", inAppMessagesIds=" + this.b + '}';
    }
}
