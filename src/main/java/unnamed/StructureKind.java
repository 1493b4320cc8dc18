package unnamed;

/**
 * The kinds of structured values (kotlinx.serialization's StructureKind): OBJECT for objects, MAP
 * for key/value structures, LIST for sequences of elements.
 */
public final class StructureKind {
    public static final SerialKind OBJECT = new SerialKind(12);
    public static final SerialKind LIST = new SerialKind(10);
    public static final SerialKind MAP = new SerialKind(11);

    private StructureKind() {
    }
}
