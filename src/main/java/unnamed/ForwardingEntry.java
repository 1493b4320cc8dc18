package unnamed;

import java.util.Map;

// ForwardingEntry.java - A Map.Entry which forwards its non-key state to another Map.Entry while overriding the getKey method to return a fixed key.
public final class ForwardingEntry implements Map.Entry {
    public final Object key;
    public final Map.Entry delegate;

    /**
     * getKey always returns key. Value reads and writes go to entry.
     */
    public ForwardingEntry(Object key, Map.Entry entry) {
        this.key = key;
        this.delegate = entry;
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        return this.key;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        return this.delegate.getValue();
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object value) {
        // A null value throws NullPointerException before the delegate sees it.
        value.getClass();
        return this.delegate.setValue(value);
    }
}
