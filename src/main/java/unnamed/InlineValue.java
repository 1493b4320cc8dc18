package unnamed;

/** Reads a value from a serialized form (kotlinx.serialization's Decoder). */
public interface InlineValue {
    int decodeInt();

    String decodeString();

    /** Begins reading a structured value of the descriptor, element by element. */
    StructureDecoder beginStructure(Descriptor descriptor);
}
