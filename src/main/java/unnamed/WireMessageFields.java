package unnamed;

/** The fields of a log record in the OpenTelemetry log proto (LogRecord). */
public final class WireMessageFields {
    public static final ProtoFieldInfo seconds = ProtoFieldInfo.create("timeUnixNano", 1, 9);
    public static final ProtoFieldInfo category = ProtoFieldInfo.create("severityNumber", 2, 16);
    public static final ProtoFieldInfo payload = ProtoFieldInfo.create("severityText", 3, 26);
    public static final ProtoFieldInfo nested = ProtoFieldInfo.create("body", 5, 42);
    public static final ProtoFieldInfo entries = ProtoFieldInfo.create("attributes", 6, 50);
    public static final ProtoFieldInfo count = ProtoFieldInfo.create("droppedAttributesCount", 7, 56);
    public static final ProtoFieldInfo flags = ProtoFieldInfo.create("flags", 8, 69);
    public static final ProtoFieldInfo label = ProtoFieldInfo.create("traceId", 9, 74);
    public static final ProtoFieldInfo tag = ProtoFieldInfo.create("spanId", 10, 82);
    public static final ProtoFieldInfo nanos = ProtoFieldInfo.create("observedTimeUnixNano", 11, 89);
    public static final ProtoFieldInfo extra = ProtoFieldInfo.create("eventName", 12, 98);

    private WireMessageFields() {
    }
}
