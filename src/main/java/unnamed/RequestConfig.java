package unnamed;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * The OkHttp sender of an exporter (OpenTelemetry's OkHttpHttpSender): the endpoint, the headers
 * of each request, the media type of its body and the client that sends it.
 */
public final class RequestConfig {
    public final OkHttpClient client;
    public final HttpUrl url;
    public final Supplier<Map<String, List<String>>> headers;
    public final MediaType body;

    public RequestConfig(OkHttpClient client, HttpUrl url, Supplier<Map<String, List<String>>> headers, MediaType body) {
        this.client = client;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
