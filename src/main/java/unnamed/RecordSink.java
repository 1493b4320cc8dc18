package unnamed;

import io.opentelemetry.context.Context;

/**
 * Where a logger's records go when emitted (OpenTelemetry's LogRecordProcessor.onEmit), with the
 * context they were emitted in.
 */
public interface RecordSink {
    void emit(Context context, RecordSnapshot record);
}
