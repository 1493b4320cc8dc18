package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map field of a generated message (protobuf's MapFieldLite): an insertion-ordered map that
 * refuses changes once made immutable; EMPTY is the shared immutable empty map that fields start
 * as.
 */
public final class ProtoMapField extends LinkedHashMap {
    public static final ProtoMapField EMPTY = new ProtoMapField();

    static {
        EMPTY.makeImmutable();
    }

    public boolean mutable = true;

    public void makeImmutable() {
        mutable = false;
    }

    private void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Object put(Object key, Object value) {
        ensureMutable();
        return super.put(key, value);
    }

    @Override
    public void putAll(Map map) {
        ensureMutable();
        super.putAll(map);
    }

    @Override
    public Object remove(Object key) {
        ensureMutable();
        return super.remove(key);
    }

    @Override
    public void clear() {
        ensureMutable();
        super.clear();
    }
}
