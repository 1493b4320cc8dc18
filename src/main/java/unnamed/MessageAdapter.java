package unnamed;

import kotlin.jvm.internal.Reflection;

import okio.Buffer;
import okio.ByteString;

/**
 * The Wire adapter of the OpenTelemetry log proto's ScopeLogs (1 scope, 2 log records, 3 schema
 * URL) and InstrumentationScope (1 name, 2 version) messages, by the message class it is for.
 * Log records, whose message class the app does not keep, are read back as unknown fields.
 */
public final class MessageAdapter extends ModifierContext {
    public final Class messageClass;

    public MessageAdapter(Class messageClass) {
        super(Context2.LENGTH_DELIMITED, Reflection.getOrCreateKotlinClass(messageClass), "proto3", null);
        this.messageClass = messageClass;
    }

    @Override
    public Object readValue(CodedInputReader reader) {
        Buffer unknown = new Buffer();
        if (messageClass == InstrumentationScope.class) {
            String name = null;
            String version = null;
            while (!reader.exhausted()) {
                int key = (int) reader.readVarint64();
                switch (key >>> 3) {
                    case 1:
                        name = reader.readBytes().utf8();
                        break;
                    case 2:
                        version = reader.readBytes().utf8();
                        break;
                    default:
                        WireFields.keepUnknown(reader, key, unknown);
                }
            }
            return new InstrumentationScope(name, version, unknown.readByteString());
        }
        InstrumentationScope scope = null;
        String schemaUrl = null;
        while (!reader.exhausted()) {
            int key = (int) reader.readVarint64();
            switch (key >>> 3) {
                case 1:
                    scope = (InstrumentationScope) InstrumentationScope.ADAPTER.readValue(WireFields.nested(reader.readBytes()));
                    break;
                case 3:
                    schemaUrl = reader.readBytes().utf8();
                    break;
                default:
                    WireFields.keepUnknown(reader, key, unknown);
            }
        }
        return new ScopeLogs(scope, new CopyOnWriteList(), schemaUrl, unknown.readByteString());
    }

    @Override
    public void writeValue(SearchQueryListener writer, Object value) {
        if (value instanceof InstrumentationScope) {
            InstrumentationScope scope = (InstrumentationScope) value;
            WireFields.writeString(writer, 1, scope.name);
            WireFields.writeString(writer, 2, scope.version);
            writer.writeBytes(scope.getValue());
            return;
        }
        ScopeLogs logs = (ScopeLogs) value;
        WireFields.writeMessage(writer, 1, logs.scope);
        for (Object record : logs.logRecords) {
            WireFields.writeMessage(writer, 2, record);
        }
        WireFields.writeString(writer, 3, logs.schemaUrl);
        writer.writeBytes(logs.getValue());
    }

    @Override
    public int computeSize(Object value) {
        if (value instanceof InstrumentationScope) {
            InstrumentationScope scope = (InstrumentationScope) value;
            return WireFields.sizeOfString(1, scope.name) + WireFields.sizeOfString(2, scope.version) + scope.getValue().size();
        }
        ScopeLogs logs = (ScopeLogs) value;
        int size = WireFields.sizeOfMessage(1, logs.scope);
        for (Object record : logs.logRecords) {
            size += WireFields.sizeOfMessage(2, record);
        }
        return size + WireFields.sizeOfString(3, logs.schemaUrl) + logs.getValue().size();
    }
}
