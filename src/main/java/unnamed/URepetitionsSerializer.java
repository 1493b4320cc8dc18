package unnamed;

/** Serializer of kotlin.ULong: its inline descriptor. */
public final class URepetitionsSerializer {
    public static final Descriptor descriptor = new PrimitiveDescriptor("kotlin.ULong", new SerialKind(5), true);
}
