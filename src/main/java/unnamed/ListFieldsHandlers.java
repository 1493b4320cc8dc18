package unnamed;

/** The repeated-field handlers of the protobuf runtimes (protobuf's ListFieldSchemas). */
public final class ListFieldsHandlers {
    public static final ListFieldsHandler LITE = new ListFieldsHandler();
    public static final ListFieldsHandler FULL = new ListFieldsHandler();

    private ListFieldsHandlers() {
    }
}
