package unnamed;

import java.nio.charset.StandardCharsets;

/** The key of an attribute (OpenTelemetry's AttributeKey): data is its name. */
public final class EntryKey {
    public final String data;

    public EntryKey(String data) {
        this.data = data;
    }

    /** The name's UTF-8 bytes, as the key field carries them. */
    public byte[] toByteArray() {
        return data.getBytes(StandardCharsets.UTF_8);
    }
}
