package unnamed;

/**
 * Serializer of floats (kotlinx.serialization's FloatSerializer), described as the primitive
 * "kotlin.Float".
 */
public final class FloatSerializer implements DeserializationStrategy {
    public static final FloatSerializer a = new FloatSerializer();
    public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Float", PrimitiveKinds.FLOAT);

    @Override
    public Object deserialize(InlineValue decoder) {
        return decoder.decodeFloat();
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeFloat(((Number) value).floatValue());
    }
}
