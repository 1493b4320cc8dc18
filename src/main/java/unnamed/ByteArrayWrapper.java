package unnamed;

import android.os.Binder;

/**
 * Binder that carries an object to the other side of a transaction, as GoogleCertificate writes
 * its certificate bytes back for transaction code 1; bytes is the object it wraps.
 */
public final class ByteArrayWrapper extends Binder {
    public final Object bytes;

    public ByteArrayWrapper(Object bytes) {
        this.bytes = bytes;
    }
}
