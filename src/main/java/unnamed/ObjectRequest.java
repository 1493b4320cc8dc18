package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose answer is a JSON object. An optional JSON object is sent as the body.
 */
public class ObjectRequest extends Request {
    private final Object lock = new Object();
    private ResponseListener listener;
    private final String requestBody;

    public ObjectRequest(int method, String url, JSONObject body, ResponseListener listener,
                         ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = body == null ? null : body.toString();
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public byte[] getBody() {
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Outcome parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    ObjectUtils.parseCharset("utf-8", response.headers));
            return new Outcome(new JSONObject(json), ObjectUtils.parseCacheHeaders(response));
        } catch (java.io.UnsupportedEncodingException | JSONException | RuntimeException e) {
            return new Outcome(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(Object response) {
        ResponseListener current;
        synchronized (lock) {
            current = listener;
        }
        if (current != null) {
            current.onResponse(response);
        }
    }
}
