package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of datatransport's CCT backend (LogResponse): value is how long to wait before the
 * next request, in milliseconds (its nextRequestWaitMillis, 0 when absent).
 */
public final class JsonResponseParser {
    public final long value;

    public JsonResponseParser(long value) {
        this.value = value;
    }

    public static JsonResponseParser parse(BufferedReader reader) throws IOException {
        StringBuilder body = new StringBuilder();
        char[] buffer = new char[1024];
        for (int read; (read = reader.read(buffer)) != -1; ) {
            body.append(buffer, 0, read);
        }
        try {
            return new JsonResponseParser(body.length() == 0 ? 0L : new JSONObject(body.toString()).optLong("nextRequestWaitMillis", 0L));
        } catch (JSONException e) {
            throw new IOException("Couldn't decode LogResponse", e);
        }
    }
}
