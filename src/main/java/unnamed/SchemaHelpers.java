package unnamed;

/** Merging helpers of the message schemas (protobuf's SchemaUtil). */
public final class SchemaHelpers {

    /** Puts the unknown fields of both messages, first's then second's, into first. */
    public static void mergeUnknownFields(UnknownFieldsHandler handler, Object first, Object second) {
        handler.setToMessage(first, handler.merge(handler.getFromMessage(first), handler.getFromMessage(second)));
    }
}
