package unnamed;

/**
 * What the schema factories need to know of the protobuf runtimes (protobuf's SchemaUtil): the
 * full runtime's message class and unknown-field handler, both null since only the lite runtime
 * is present, and the lite runtime's unknown-field handler.
 */
public final class SchemaUtil {
    public static final Class GENERATED_MESSAGE_CLASS = null;
    public static final UnknownFieldsHandler LITE_UNKNOWN_FIELDS = UnknownFieldsHandler.LITE;
    public static final UnknownFieldsHandler FULL_UNKNOWN_FIELDS = null;

    private SchemaUtil() {
    }
}
