/*
 * Serializer for Kotlin `Int` values. It writes through `encodeInt`, reads through `decodeInt` and
 * boxes the result, and reports one shared primitive descriptor.
 */
package unnamed;

public final class IntSerializer implements DeserializationStrategy {
    public static final IntSerializer INSTANCE = new IntSerializer();
    public static final PrimitiveDescriptor descriptor;

    static {
        // The descriptor carries the serial name "kotlin.Int" and the INT primitive kind.
        PrimitiveDescriptor intDescriptor = new PrimitiveDescriptor("kotlin.Int", PrimitiveKinds.INT);
        descriptor = intDescriptor;
    }

    @Override
    public final Object deserialize(InlineValue decoder) {
        int value = decoder.decodeInt();
        return Integer.valueOf(value);
    }

    @Override
    public final Descriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        // Any `Number` is accepted and narrowed with `intValue()`.
        int intValue = ((Number) value).intValue();
        encoder.encodeInt(intValue);
    }
}
