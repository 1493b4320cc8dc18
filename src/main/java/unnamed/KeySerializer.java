package unnamed;

/**
 * Serializer of strings (kotlinx.serialization's StringSerializer), the keys of JSON objects:
 * described as the primitive "kotlin.String".
 */
public final class KeySerializer implements DeserializationStrategy {
    public static final KeySerializer INSTANCE = new KeySerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.String", PrimitiveKinds.STRING);

    @Override
    public Object deserialize(InlineValue decoder) {
        return decoder.decodeString();
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeString((String) value);
    }
}
