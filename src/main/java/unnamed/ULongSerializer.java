package unnamed;

public final class ULongSerializer implements DeserializationStrategy {
    public static final ULongSerializer INSTANCE = new ULongSerializer();
    /**
     * The serial name kotlin.ULong identifies the type in encoded data and must stay unchanged.
     */
    public static final Descriptor descriptor = new PrimitiveDescriptor("kotlin.ULong", new SerialKind(5), true);

    @Override
    public Object deserialize(final InlineValue decoder) {
        // Decodes through the descriptor and wraps the result in o65; c writes o65.k back the same
        // way.
        return new o65(decoder.decodeInline(descriptor).decodeLong());
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(final ValueEncoder encoder, final Object value) {
        encoder.encodeInline(descriptor).encodeLong(((o65) value).k);
    }
}
