package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * One cached response body with its validity times (epoch milliseconds). Past softTtl the entry
 * is fetched again; past ttl it is not used at all.
 */
public class CacheResponse {
    public byte[] data;
    public String etag;
    public long serverDate;
    public long lastModified;
    public long ttl;
    public long softTtl;
    public Map<String, String> responseHeaders = Collections.emptyMap();

    public boolean isExpired() {
        return ttl < System.currentTimeMillis();
    }

    public boolean refreshNeeded() {
        return softTtl < System.currentTimeMillis();
    }
}
