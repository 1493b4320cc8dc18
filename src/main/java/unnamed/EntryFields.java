package unnamed;

/** The fields of an attribute in the OpenTelemetry common proto (KeyValue). */
public final class EntryFields {
    public static final ProtoFieldInfo keyField = ProtoFieldInfo.create("key", 1, 10);
    public static final ProtoFieldInfo valueField = ProtoFieldInfo.create("value", 2, 18);

    private EntryFields() {
    }
}
