/*
 * Abstract serializable base that pairs a ByteString value with an adapter; both are required to
 * be non-null at construction, and both are transient, as is cacheKey.
 */
package unnamed;

import okio.ByteString;

import java.io.Serializable;

public abstract class ValueHolder implements Serializable {
    public transient int cacheKey;
    public final transient ByteString value;
    /** The adapter that reads and writes the message (Wire's Message.adapter). */
    public final transient ModifierContext adapter;

    public ValueHolder(ModifierContext security, ByteString brush) {
        security.getClass();
        brush.getClass();
        this.value = brush;
        this.adapter = security;
    }

    public final ByteString getValue() {
        ByteString brush = this.value;
        // Transient fields are not restored by default deserialization, so value can be null
        // afterwards; EMPTY is returned in that case.
        return brush == null ? ByteString.EMPTY : brush;
    }
}
