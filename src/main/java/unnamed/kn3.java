package unnamed;

/**
 * A persistent map: put never changes this instance. EMPTY is the shared empty starting point.
 */
public final class kn3 extends MatchResultData implements LocalValueMap {
    public static final kn3 EMPTY = new kn3(o35.EMPTY_NODE, 0);

    public kn3(o35 root, int i) {
        super(root, i);
    }

    public final kn3 put(LocalKey key, LocalValue value) {
        NodeUpdate u = root.update(key, key.hashCode(), value, 0);
        // A null update leaves the map unchanged, so the same instance is returned.
        if (u == null) {
            return this;
        }
        // The new count is the old count plus the node's size delta.
        return new kn3((o35) u.node, this.count + u.sizeDelta);
    }

    @Override
    public final boolean containsKey(Object obj) {
        // A key of another type can't be present, so the answer is false without a lookup.
        if (!(obj instanceof LocalKey)) {
            return false;
        }
        return super.containsKey((LocalKey) obj);
    }

    @Override
    public final boolean containsValue(Object obj) {
        if (!(obj instanceof LocalValue)) {
            return false;
        }
        return super.containsValue((LocalValue) obj);
    }

    @Override
    public final Object get(Object obj) {
        if (!(obj instanceof LocalKey)) {
            return null;
        }
        return (LocalValue) super.get((LocalKey) obj);
    }

    @Override
    public final Object getOrDefault(Object obj, Object obj2) {
        if (!(obj instanceof LocalKey)) {
            return obj2;
        }
        return (LocalValue) super.getOrDefault((LocalKey) obj, (LocalValue) obj2);
    }
}
