package unnamed;

/**
 * Serializer of kotlin.UShort: its inline descriptor. A value travels as the Short holding the
 * same 16 bits, written and read through the inline encoder and decoder of the descriptor.
 */
public final class RepetitionsSerializer implements DeserializationStrategy {
    public static final Descriptor descriptor = new PrimitiveDescriptor("kotlin.UShort", new SerialKind(3), true);
    public static final RepetitionsSerializer INSTANCE = new RepetitionsSerializer();

    @Override
    public Object deserialize(InlineValue decoder) {
        return decoder.decodeInline(descriptor).decodeShort();
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeInline(descriptor).encodeShort(((Number) value).shortValue());
    }
}
