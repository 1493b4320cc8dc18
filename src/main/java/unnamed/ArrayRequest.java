package unnamed;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request whose answer is a JSON array. An optional text body is sent as JSON.
 */
public class ArrayRequest extends Request {
    private final Object lock = new Object();
    private ResponseListener listener;
    private final String requestBody;

    public ArrayRequest(int method, String url, String body, ResponseListener listener,
                        ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = body;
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
            return new Outcome(new JSONArray(json), ObjectUtils.parseCacheHeaders(response));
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
