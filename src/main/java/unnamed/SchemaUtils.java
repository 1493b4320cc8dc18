package unnamed;

/** Merging of two generated messages' unknown fields, with the lite runtime's handler. */
public final class SchemaUtils {
    public static void mergeFields(Object destMessage, Object srcMessage) {
        SchemaHelpers.mergeUnknownFields(UnknownFieldsHandler.LITE, destMessage, srcMessage);
    }
}
