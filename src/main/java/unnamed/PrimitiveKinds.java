package unnamed;

/** The kinds of primitive descriptors ({@link PrimitiveDescriptor}). */
public final class PrimitiveKinds {
    public static final SerialKind INT = new PrimitiveDescriptorKind(4);
    public static final SerialKind STRING = new PrimitiveDescriptorKind(8);
}
