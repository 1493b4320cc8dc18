/*
 * Keeps the full byte array for getCertificateBytes and passes only its first 25 bytes to the
 * superclass.
 */
package unnamed;

import java.util.Arrays;

public final class FixedDataBlock extends GoogleCertificate {
    public final byte[] data;

    public FixedDataBlock(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.data = bytes;
    }

    @Override
    public final byte[] getCertificateBytes() {
        return this.data;
    }
}
