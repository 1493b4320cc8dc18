package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The entries of a keyed cache (key to CacheEntryRef), guarded by lock.
 */
public final class CacheStore {
    public final Object lock = new Object();
    public final Map entries = new HashMap();
}
