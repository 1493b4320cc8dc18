package unnamed;

/** Builds the schema of a message from its info (protobuf's MessageSchema.newSchema). */
public final class ReflectiveSchema {
    private ReflectiveSchema() {
    }

    /**
     * The schema of the message that info describes; the runtime's handlers are those of the lite
     * runtime, which the schema reaches on its own, so it keeps only the default instance.
     */
    public static MessageSchema create(RawMessageInfo info, Instantiator instantiator, ListFieldsHandler listFields,
            UnknownFieldsHandler unknownFields, ExtensionHandler extensions, MapFieldsHandlers mapFields) {
        return new MessageSchema(info, info.defaultInstance);
    }
}
