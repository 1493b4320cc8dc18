/*
 * A keyed entry whose equality also requires the other object to be a KeyedValue; its hash depends
 * on the key alone.
 */
package unnamed;

public final class KeyedValue extends KeyedEntry {
    public KeyedValue(String key, ChannelType type) {
        super(key, type);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof KeyedValue) {
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }
}
