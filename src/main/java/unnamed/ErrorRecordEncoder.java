package unnamed;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

import java.io.IOException;

/**
 * Encoder of datatransport's LogEventDropped: the dropped-event count as field 1 and the reason
 * as field 3.
 */
public final class ErrorRecordEncoder implements ObjectEncoder<Object> {
    public static final ErrorRecordEncoder INSTANCE = new ErrorRecordEncoder();

    public static final FieldDescriptor eventsDroppedCountDescriptor;
    public static final FieldDescriptor reasonDescriptor;

    static {
        eventsDroppedCountDescriptor = FieldDescriptor.builder("eventsDroppedCount").withProperty(new ProtobufTag(1)).build();
        reasonDescriptor = FieldDescriptor.builder("reason").withProperty(new ProtobufTag(3)).build();
    }

    @Override
    public void encode(Object object, ObjectEncoderContext context) throws IOException {
        LogEventDropped value = (LogEventDropped) object;
        context.add(eventsDroppedCountDescriptor, value.getEventsDroppedCount());
        context.add(reasonDescriptor, value.getReason());
    }
}
