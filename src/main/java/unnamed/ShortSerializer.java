package unnamed;

/**
 * Serializer of shorts (kotlinx.serialization's ShortSerializer, obfuscated), described as the
 * primitive "kotlin.Short".
 */
public final class ShortSerializer implements DeserializationStrategy {
    public static final ShortSerializer a = new ShortSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Short", PrimitiveKinds.SHORT);

    @Override
    public Object deserialize(InlineValue decoder) {
        return decoder.decodeShort();
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeShort(((Number) value).shortValue());
    }
}
