package unnamed;

/** Serializer of kotlin.UShort: its inline descriptor. */
public final class RepetitionsSerializer {
    public static final Descriptor descriptor = new PrimitiveDescriptor("kotlin.UShort", new SerialKind(3), true);
}
