package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of a string in UTF-8 (Okio's ByteString.encodeUtf8 as the Base64 alphabets build
 * them).
 */
public final class Base64Table {
    public final byte[] data;

    private Base64Table(byte[] data) {
        this.data = data;
    }

    public static Base64Table fromUtf8(String s) {
        return new Base64Table(s.getBytes(StandardCharsets.UTF_8));
    }
}
