package unnamed;

public final class CacheKey extends CacheKeyBase {
    public static CacheKey instance;

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        return super.equals(o);
    }
}
