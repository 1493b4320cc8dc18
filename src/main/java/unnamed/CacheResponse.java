package unnamed;

import java.util.List;
import java.util.Map;

/**
 * A cached response of Volley's disk cache (its Cache.Entry): the body, its validity times (epoch
 * milliseconds) and its headers, as a map and as the list they came in.
 */
public final class CacheResponse {
    public byte[] data;
    public String etag;
    public long serverDate;
    public long lastModified;
    public long ttl;
    public long softTtl;
    public Map headerMap;
    public List headerList;
}
