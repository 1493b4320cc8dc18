/*
 * Cache key made of a source key and a signature key. The digest takes both parts in that order,
 * and equals and hashCode use both, so two keys match only when both parts are equal.
 */
package unnamed;

import java.security.MessageDigest;

public final class DataCacheKey implements GlideKey {

    public final GlideKey signature;

    public final GlideKey sourceKey;

    public DataCacheKey(final GlideKey sourceKey, final GlideKey signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public void b(final MessageDigest messageDigest) {
        // The source key is always fed first, so swapping the two keys gives a different digest.
        this.sourceKey.b(messageDigest);
        this.signature.b(messageDigest);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof DataCacheKey)) {
            return false;
        }
        final DataCacheKey dataKey = (DataCacheKey) o;
        return this.sourceKey.equals(dataKey.sourceKey) && this.signature.equals(dataKey.signature);
    }

    @Override
    public int hashCode() {
        // For example, a source hash of 2 and a signature hash of 5 give 2 * 31 + 5 = 67.
        return this.sourceKey.hashCode() * 31 + this.signature.hashCode();
    }

    @Override
    public String toString() {
        return "DataCacheKey{sourceKey=" +
                this.sourceKey +
                ", signature=" +
                this.signature +
                '}';
    }
}
