/*
 * Holds the metadata of one cached response and moves it between a CacheResponse and a binary
 * record. write emits a marker int, then the key, the etag, four longs and a counted list of
 * name/value pairs; read consumes exactly that order and fails on a wrong marker. toResponseData
 * rebuilds a CacheResponse around body bytes and adds a case-insensitive header map beside the
 * ordered list.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class CacheEntry {
    public long size;
    public final String key;
    public final String etag;
    public final long serverDate;
    public final long lastModified;
    public final long ttl;
    public final long softTtl;
    public final List headers;

    public CacheEntry(String key, String etag, long serverDate, long lastModified, long ttl, long softTtl, List headers) {
        this.key = key;
        // An empty etag becomes null, and write stores null as an empty string, so a null etag
        // round-trips as null.
        this.etag = "".equals(etag) ? null : etag;
        this.serverDate = serverDate;
        this.lastModified = lastModified;
        this.ttl = ttl;
        this.softTtl = softTtl;
        this.headers = headers;
    }

    /**
     * An empty record: the role of RecyclerView's RecycledViewPool.ScrapData, which R8 merged into
     * this class (the per-view-type entry that IntKeyedCache creates on first use).
     */
    public CacheEntry() {
        this(null, null, 0L, 0L, 0L, 0L, null);
    }

    public CacheEntry(String key, CacheResponse cacheResponse) {
        this(key, cacheResponse.etag, cacheResponse.serverDate, cacheResponse.lastModified, cacheResponse.ttl, cacheResponse.softTtl, headersOf(cacheResponse));
    }

    // Uses the response's header list, or builds one from its header map
    private static List headersOf(CacheResponse cacheResponse) {
        List list = cacheResponse.headerList;
        // The ready list wins; the map is converted only when there is no list, giving one
        // HeaderEntry per entry in the map's iteration order.
        if (list != null) {
            return list;
        }
        Map map = cacheResponse.headerMap;
        ArrayList arrayList = new ArrayList(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            arrayList.add(new HeaderEntry((String) entry.getKey(), (String) entry.getValue()));
        }
        return arrayList;
    }

    public static CacheEntry read(LimitedInputStream limitedInputStream) throws IOException {
        // 538247942 marks the start of a stored entry
        if (DataStreams.readInt(limitedInputStream) == 538247942) {
            String key = DataStreams.readString(limitedInputStream);
            String etag = DataStreams.readString(limitedInputStream);
            long serverDate = DataStreams.readLong(limitedInputStream);
            long lastModified = DataStreams.readLong(limitedInputStream);
            long ttl = DataStreams.readLong(limitedInputStream);
            long softTtl = DataStreams.readLong(limitedInputStream);
            int count = DataStreams.readInt(limitedInputStream);
            if (count >= 0) {
                // A count of 0 reuses the shared immutable empty list, which the loop then never
                // touches; interned names and values share one instance across entries.
                List list = count == 0 ? Collections.EMPTY_LIST : new ArrayList();
                for (int i = 0; i < count; i++) {
                    list.add(new HeaderEntry(DataStreams.readString(limitedInputStream).intern(), DataStreams.readString(limitedInputStream).intern()));
                }
                return new CacheEntry(key, etag, serverDate, lastModified, ttl, softTtl, list);
            }
            // A negative count goes to ThrowingHelpers.throwIoExceptionWrapped with a message like
            // readHeaderList size=-1, and null is returned only if that call comes back.
            ThrowingHelpers.throwIoExceptionWrapped(StringFormatter.concat("readHeaderList size=", count));
            return null;
        }
        throw new IOException();
    }

    public final CacheResponse toResponseData(byte[] data) {
        CacheResponse cacheResponse = new CacheResponse();
        cacheResponse.data = data;
        cacheResponse.etag = this.etag;
        cacheResponse.serverDate = this.serverDate;
        cacheResponse.lastModified = this.lastModified;
        cacheResponse.ttl = this.ttl;
        cacheResponse.softTtl = this.softTtl;
        // Keys ignore case, so names that differ only in case collapse: headers [Etag=a, ETAG=b]
        // give one map entry valued b, while headerList keeps both.
        TreeMap treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        List list = this.headers;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            HeaderEntry headerEntry = (HeaderEntry) it.next();
            treeMap.put(headerEntry.name, headerEntry.value);
        }
        cacheResponse.headerMap = treeMap;
        cacheResponse.headerList = Collections.unmodifiableList(list);
        return cacheResponse;
    }

    public final boolean write(BufferedOutputStream bufferedOutputStream) {
        try {
            DataStreams.writeInt(bufferedOutputStream, 538247942);
            DataStreams.writeString(bufferedOutputStream, this.key);
            String etag = this.etag;
            if (etag == null) {
                etag = "";
            }
            DataStreams.writeString(bufferedOutputStream, etag);
            DataStreams.writeLong(bufferedOutputStream, this.serverDate);
            DataStreams.writeLong(bufferedOutputStream, this.lastModified);
            DataStreams.writeLong(bufferedOutputStream, this.ttl);
            DataStreams.writeLong(bufferedOutputStream, this.softTtl);
            List list = this.headers;
            // Null headers are written as a count of 0, so read returns an empty list, not null.
            if (list != null) {
                DataStreams.writeInt(bufferedOutputStream, list.size());
                for (HeaderEntry headerEntry : (List<HeaderEntry>) list) {
                    DataStreams.writeString(bufferedOutputStream, headerEntry.name);
                    DataStreams.writeString(bufferedOutputStream, headerEntry.value);
                }
            } else {
                DataStreams.writeInt(bufferedOutputStream, 0);
            }
            // Flushing makes the record reach the stream before true is returned; an IOException
            // at any step is logged and reported as false rather than thrown.
            bufferedOutputStream.flush();
            return true;
        } catch (IOException e) {
            ErrorLog.error("%s", e.toString());
            return false;
        }
    }
}
