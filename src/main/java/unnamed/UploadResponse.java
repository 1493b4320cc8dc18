package unnamed;

import java.net.URL;

/**
 * How a request of datatransport's CCT backend went (its HttpResponse): the HTTP status code, the
 * URL a redirect points to (or null), and how long to wait before the next request.
 */
public final class UploadResponse {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;

    public UploadResponse(int code, URL redirectUrl, long nextRequestMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
