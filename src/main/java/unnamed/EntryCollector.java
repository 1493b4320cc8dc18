package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects keyed entries that MultiTypeHandler's type-24 constructor then holds as a read-only
 * copy; its library can't be told.
 */
public final class EntryCollector {
    public final Map entries = new HashMap();
}
