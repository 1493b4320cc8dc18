package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of an in-app message as the backend sends it: html is its page, null when the
 * message has none; HydratingMessageLoader appends the player's tags to it.
 */
public final class InAppMessageContent {
    public String html;

    public InAppMessageContent(JSONObject json) throws JSONException {
        this.html = json.isNull("html") ? null : json.getString("html");
    }
}
