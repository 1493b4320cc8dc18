package unnamed;

/** Serializer of kotlin.UByte: its inline descriptor. */
public final class UnsignedValueSerializer {
    public static final Descriptor descriptor = new PrimitiveDescriptor("kotlin.UByte", new SerialKind(2), true);
}
