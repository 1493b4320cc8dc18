package unnamed;

public final class ULongSerializer implements DeserializationStrategy {
    public static final ULongSerializer INSTANCE = new ULongSerializer();
    /**
     * The serial name kotlin.ULong identifies the type in encoded data and must stay unchanged.
     */
    public static final Descriptor descriptor = new PrimitiveDescriptor("kotlin.ULong", new SerialKind(5), true);

    @Override
    public Object deserialize(final InlineValue decoder) {
        // Decodes through the descriptor and wraps the result in BoxedULong; c writes BoxedULong.k back the same
        // way.
        return new BoxedULong(decoder.decodeInline(descriptor).decodeLong());
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(final ValueEncoder encoder, final Object value) {
        encoder.encodeInline(descriptor).encodeLong(((BoxedULong) value).k);
    }
}
