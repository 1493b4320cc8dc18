package unnamed;

import java.util.LinkedHashMap;

/**
 * The attributes of a log record (OpenTelemetry's AttributesMap): at most capacity keys, further new
 * keys dropped but counted; text values are cut to lengthLimit characters.
 */
public final class AttributeCache {
    public final int capacity;
    public final long lengthLimit;
    public final LinkedHashMap values = new LinkedHashMap();
    /** Every value put, including those dropped. */
    public int totalAdded;

    public AttributeCache(int capacity, long lengthLimit) {
        this.capacity = capacity;
        this.lengthLimit = lengthLimit;
    }

    public void put(ResolvedAttribute key, Object value) {
        totalAdded++;
        if (values.size() >= capacity && !values.containsKey(key)) {
            return;
        }
        if (value instanceof String && ((String) value).length() > lengthLimit) {
            value = ((String) value).substring(0, (int) lengthLimit);
        }
        values.put(key, value);
    }
}
