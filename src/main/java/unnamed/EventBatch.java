package unnamed;

import org.json.JSONObject;

/**
 * A batch of log requests for datatransport's CCT backend (BatchedLogRequest), as the JSON body
 * that goes out.
 */
public final class EventBatch {
    public final JSONObject body;

    public EventBatch(JSONObject body) {
        this.body = body;
    }
}
