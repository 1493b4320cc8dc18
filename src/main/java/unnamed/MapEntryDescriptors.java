package unnamed;

/**
 * The fields of a resource's logs in the OpenTelemetry log proto (ResourceLogs): the resource,
 * its scopes' logs and its schema URL.
 */
public final class MapEntryDescriptors {
    public static final ProtoFieldInfo KEY_FIELD = ProtoFieldInfo.create("resource", 1, 10);
    public static final ProtoFieldInfo VALUE_FIELD = ProtoFieldInfo.create("scopeLogs", 2, 18);
    public static final ProtoFieldInfo DATA_FIELD = ProtoFieldInfo.create("schemaUrl", 3, 26);

    private MapEntryDescriptors() {
    }
}
