package unnamed;

/** The kinds of primitive descriptors ({@link PrimitiveDescriptor}). */
public final class PrimitiveKinds {
    public static final SerialKind INT = new SerialKind(4);
}
