package unnamed;

/** Parses messages of a generated message class from their wire form (protobuf's Parser). */
public interface MessageParser {
    GeneratedMessageBase parsePartialFrom(GeneratedMessageBase defaultInstance, byte[] data);
}
