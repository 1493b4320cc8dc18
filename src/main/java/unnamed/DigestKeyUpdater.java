package unnamed;

import java.security.MessageDigest;

/**
 * Adds an option's value to a cache-key digest (Glide's Option.CacheKeyUpdater); nonce is the
 * option key's bytes.
 */
public interface DigestKeyUpdater {
    void updateDigest(byte[] nonce, Object data, MessageDigest messageDigest);
}
