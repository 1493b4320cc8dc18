package unnamed;

/** The map-field handlers of the protobuf runtimes (protobuf's MapFieldSchemas). */
public final class MapFieldsHandlers {
    public static final MapFieldsHandlers LITE = new MapFieldsHandlers();
    public static final MapFieldsHandlers FULL = new MapFieldsHandlers();
}
