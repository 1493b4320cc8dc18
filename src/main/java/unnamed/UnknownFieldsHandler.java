package unnamed;

/**
 * Reads, replaces and merges the unknown fields of the generated messages (protobuf's
 * UnknownFieldSchema for the lite runtime).
 */
public class UnknownFieldsHandler {
    public static final UnknownFieldsHandler LITE = new UnknownFieldsHandler();

    public UnknownFieldSet getFromMessage(Object message) {
        return ((GeneratedMessageBase) message).unknownFields;
    }

    public void setToMessage(Object message, UnknownFieldSet fields) {
        ((GeneratedMessageBase) message).unknownFields = fields;
    }

    /** The fields of message followed by those of other; other empty leaves message's set as is. */
    public UnknownFieldSet merge(UnknownFieldSet message, UnknownFieldSet other) {
        if (other.equals(UnknownFieldSet.EMPTY)) {
            return message;
        }
        return UnknownFieldSet.mutableCopyOf(message, other);
    }
}
