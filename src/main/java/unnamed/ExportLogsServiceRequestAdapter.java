package unnamed;

import kotlin.jvm.internal.Reflection;

import okio.Buffer;

/**
 * The Wire adapter of the OpenTelemetry log export request (ExportLogsServiceRequest): its
 * resource logs (field 1). Resource logs, whose message class the app does not keep, are read
 * back as unknown fields.
 */
public final class ExportLogsServiceRequestAdapter extends ModifierContext {
    public ExportLogsServiceRequestAdapter(Class messageClass) {
        super(Context2.LENGTH_DELIMITED, Reflection.getOrCreateKotlinClass(messageClass), "proto3", null);
    }

    @Override
    public Object readValue(CodedInputReader reader) {
        Buffer unknown = new Buffer();
        while (!reader.exhausted()) {
            WireFields.keepUnknown(reader, (int) reader.readVarint64(), unknown);
        }
        return new ExportLogsServiceRequest(new java.util.ArrayList(), unknown.readByteString());
    }

    @Override
    public void writeValue(SearchQueryListener writer, Object value) {
        ExportLogsServiceRequest request = (ExportLogsServiceRequest) value;
        for (Object resourceLogs : request.resourceLogs) {
            WireFields.writeMessage(writer, 1, resourceLogs);
        }
        writer.writeBytes(request.getValue());
    }

    @Override
    public int computeSize(Object value) {
        ExportLogsServiceRequest request = (ExportLogsServiceRequest) value;
        int size = 0;
        for (Object resourceLogs : request.resourceLogs) {
            size += WireFields.sizeOfMessage(1, resourceLogs);
        }
        return size + request.getValue().size();
    }
}
