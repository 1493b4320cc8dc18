package unnamed;

import com.bumptech.glide.util.pool.FactoryPools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A Glide pool factory (FactoryPools.Factory), as R8 left it, kept with its kind. Kind 23 is
 * SafeKeyGenerator's: each new pooled item is a SHA-256 digest container (UploadRequest in its
 * digest role).
 */
public final class InstanceFactory implements FactoryPools.Factory {
    public final int kind;

    public InstanceFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object create() {
        try {
            return new UploadRequest(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            // Every Android runtime has SHA-256, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }
}
