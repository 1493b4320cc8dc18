package unnamed;

/**
 * The parser a generated message hands out (protobuf's DefaultInstanceBasedParser): it parses
 * through the runtime, starting from the message class's default instance.
 */
public final class DefaultMessageParser implements MessageParser {
    @Override
    public GeneratedMessageBase parsePartialFrom(GeneratedMessageBase defaultInstance, byte[] data) {
        return GeneratedMessageBase.parseMessage(defaultInstance, data);
    }
}
