package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

import java.io.IOException;

/**
 * Encoder of datatransport's proto encoder root ({@link TypeRegistry2}, ProtoEncoderDoNotUse):
 * its client metrics as field 1.
 */
public final class TypeRegistry2Encoder implements ObjectEncoder<Object> {
    public static final TypeRegistry2Encoder INSTANCE = new TypeRegistry2Encoder();

    public static final FieldDescriptor clientMetricsDescriptor;

    static {
        clientMetricsDescriptor = FieldDescriptor.builder("clientMetrics").withProperty(new ProtobufTag(1)).build();
    }

    @Override
    public void encode(Object obj, ObjectEncoderContext context) throws IOException {
        TypeRegistry2 value = (TypeRegistry2) obj;
        context.add(clientMetricsDescriptor, value.getClientMetrics());
    }
}
