/*
 * A value key that pairs a cache key part with a flag, so the same part with caching on and off
 * gives two distinct keys.
 */
package unnamed;

public final class CacheKey2 {
    public final boolean enabled;
    public final CacheKeyPart key;

    public CacheKey2(CacheKeyPart cacheKeyPart, boolean shouldCache) {
        this.key = cacheKeyPart;
        this.enabled = shouldCache;
    }

    public final boolean equals(Object object) {
        if (!(object instanceof CacheKey2)) {
            return false;
        }
        CacheKey2 that = (CacheKey2) object;
        return that.key.equals(this.key) && that.enabled == this.enabled;
    }

    public final int hashCode() {
        // Mixes the key hash with the multiplier 1000003 and uses 1231 or 1237, the
        // Boolean.hashCode values, for the flag. A null key throws here and in equals.
        return (((this.key.hashCode() ^ 1000003) * 1000003) ^ (this.enabled ? 1231 : 1237));
    }
}
