package unnamed;

import java.security.MessageDigest;

/**
 * A cache key of Glide (its Key, obfuscated): b adds the key's bytes to the digest that names the
 * cached file.
 */
public interface GlideKey {
    void b(MessageDigest messageDigest);
}
