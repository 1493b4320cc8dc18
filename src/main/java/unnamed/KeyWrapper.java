package unnamed;

public final class KeyWrapper extends BaseKey {
    public final Key key;

    public KeyWrapper(Key key) {
        this.key = key;
    }

    /**
     * Equality and hashing follow the wrapped key, so wrappers of equal keys collide in maps.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof KeyWrapper) {
            return this.key.equals(((KeyWrapper) o).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final Key getKey() {
        return this.key;
    }
}
