package unnamed;

import java.net.URL;

/**
 * One request of datatransport's CCT backend (CctTransportBackend.HttpRequest): the endpoint URL,
 * the API key sent with it (or null), and the batch of log events it carries.
 */
public final class UploadRequest {
    public final Object url;
    public final Object apiKey;
    public final Object events;

    public UploadRequest(URL url, EventBatch events, String apiKey) {
        this.url = url;
        this.events = events;
        this.apiKey = apiKey;
    }
}
