package unnamed;

/** Handles the repeated fields of the messages a schema describes (protobuf's ListFieldSchema). */
public final class ListFieldsHandler {
}
