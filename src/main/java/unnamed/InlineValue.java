package unnamed;

/** Reads a value from a serialized form (kotlinx.serialization's Decoder). */
public interface InlineValue {
    int decodeInt();

    String decodeString();

    /** Begins reading a structured value of the descriptor, element by element. */
    StructureDecoder beginStructure(Descriptor descriptor);

    byte decodeByte();

    short decodeShort();

    long decodeLong();

    float decodeFloat();

    /** Returns the decoder of the inline value of the descriptor (here the unsigned types). */
    InlineValue decodeInline(Descriptor descriptor);
}
