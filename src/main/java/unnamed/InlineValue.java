package unnamed;

/** Reads a value from a serialized form (kotlinx.serialization's Decoder). */
public interface InlineValue {
    int decodeInt();
}
