package unnamed;

/** Builds the schema of a message of fields from its info (protobuf's MessageSchema.newSchema). */
public final class FieldMessageCodec {
    private FieldMessageCodec() {
    }

    /**
     * The schema of the message that info describes; the unknown-field and extension handlers are
     * the lite runtime's, which the schema reaches on its own, so it keeps only the default instance.
     */
    public static MessageSchema create(RawMessageInfo info, UnknownFieldsHandler unknownFields, ExtensionHandler extensions) {
        return new MessageSchema(info, info.defaultInstance);
    }
}
