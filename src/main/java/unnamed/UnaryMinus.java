package unnamed;

/** Serializer of kotlin.UInt: its inline descriptor. */
public final class UnaryMinus {
    public static final Descriptor descriptor = new PrimitiveDescriptor("kotlin.UInt", PrimitiveKinds.INT, true);
}
