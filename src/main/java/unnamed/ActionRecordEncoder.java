package unnamed;

import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

import java.io.IOException;

/**
 * Encoder of datatransport's LogSourceMetrics: the log source as field 1 and its dropped-event
 * counts as field 2.
 */
public final class ActionRecordEncoder implements ObjectEncoder<Object> {
    public static final ActionRecordEncoder INSTANCE = new ActionRecordEncoder();

    public static final FieldDescriptor logSourceDescriptor;
    public static final FieldDescriptor logEventDroppedDescriptor;

    static {
        logSourceDescriptor = FieldDescriptor.builder("logSource").withProperty(new ProtobufTag(1)).build();
        logEventDroppedDescriptor = FieldDescriptor.builder("logEventDropped").withProperty(new ProtobufTag(2)).build();
    }

    @Override
    public void encode(Object obj, ObjectEncoderContext context) throws IOException {
        LogSourceMetrics value = (LogSourceMetrics) obj;
        context.add(logSourceDescriptor, value.getLogSource());
        context.add(logEventDroppedDescriptor, value.getLogEventDroppedList());
    }
}
