package unnamed;

import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

import java.net.URL;
import java.security.MessageDigest;

/**
 * One request of datatransport's CCT backend (CctTransportBackend.HttpRequest): the endpoint URL,
 * the API key sent with it (or null), and the batch of log events it carries. R8 merged Glide's
 * pooled SHA-256 digest (SafeKeyGenerator.PoolableDigestContainer) into the same class: made with
 * a digest, it holds only that and the pool's state verifier.
 */
public final class UploadRequest implements FactoryPools.Poolable {
    public final Object url;
    public final Object apiKey;
    public final Object events;

    /** The pooled digest role: the digest each cache key is hashed with. */
    public final MessageDigest digest;
    private final StateVerifier verifier = StateVerifier.newInstance();

    public UploadRequest(MessageDigest digest) {
        this.url = null;
        this.apiKey = null;
        this.events = null;
        this.digest = digest;
    }

    @Override
    public StateVerifier getVerifier() {
        return verifier;
    }

    public UploadRequest(URL url, EventBatch events, String apiKey) {
        this.url = url;
        this.events = events;
        this.apiKey = apiKey;
        this.digest = null;
    }
}
