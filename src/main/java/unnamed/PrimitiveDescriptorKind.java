package unnamed;

/**
 * The kind of a primitive value (kotlinx.serialization's PrimitiveKind): one serialized as a single
 * value rather than as a structure of elements.
 */
public final class PrimitiveDescriptorKind extends SerialKind {
    public PrimitiveDescriptorKind(int kind) {
        super(kind);
    }
}
