/*
 * Firebase ObjectEncoder that writes a MessagingClientEventExtension as a single field named
 * messagingClientEvent with protobuf tag 1. The shared INSTANCE and the field descriptor are built
 * once when the class loads.
 */
package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.HashMap;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import java.io.IOException;

public final class MessagingClientEventEncoder implements ObjectEncoder<Object> {
    public static final MessagingClientEventEncoder INSTANCE = new MessagingClientEventEncoder();
    public static final FieldDescriptor descriptor;

    static {
        HashMap map = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(1));
        descriptor = FieldDescriptor.builder("messagingClientEvent").withProperty(new ProtobufTag(1)).build();
    }

    @Override
    public final void encode(Object value, ObjectEncoderContext context) throws IOException {
        // The cast throws ClassCastException for any value that is not a
        // MessagingClientEventExtension.
        MessagingClientEventExtension wrapper = (MessagingClientEventExtension) value;
        // Only the inner event is written, so the wrapper itself adds no fields to the output.
        context.add(descriptor, wrapper.getMessagingClientEventInternal());
    }
}
