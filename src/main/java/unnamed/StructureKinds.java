package unnamed;

/**
 * Kinds of descriptors that JSON names depend on (kotlinx.serialization's SerialKind.ENUM and
 * StructureKind.CLASS).
 */
public final class StructureKinds {
    public static final SerialKind ENUM_KIND = new SerialKind(0);
    public static final SerialKind CLASS_KIND = new SerialKind(9);

    private StructureKinds() {
    }
}
