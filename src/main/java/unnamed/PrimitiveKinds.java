package unnamed;

/** The kinds of primitive descriptors ({@link PrimitiveDescriptor}). */
public final class PrimitiveKinds {
    public static final SerialKind INT = new PrimitiveDescriptorKind(4);
    public static final SerialKind STRING = new PrimitiveDescriptorKind(8);
    public static final SerialKind FLOAT = new PrimitiveDescriptorKind(6);
    public static final SerialKind SHORT = new PrimitiveDescriptorKind(3);

    /**
     * The encoder of the classes that a protobuf encoder has no encoder for (Firebase encoders'
     * default fallback): it refuses them.
     */
    public static final com.google.firebase.encoders.ObjectEncoder fallback = (value, context) -> {
        throw new com.google.firebase.encoders.EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    };
}
