/*
 * Glide request options whose equals accepts only other instances of this class, then defers to
 * the inherited comparison.
 */
package unnamed;

import com.bumptech.glide.request.BaseRequestOptions;

public final class CacheKey extends BaseRequestOptions {
    public static CacheKey instance;

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        return super.equals(o);
    }
}
