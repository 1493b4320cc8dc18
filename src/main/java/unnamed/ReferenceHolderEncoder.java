package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

import java.io.IOException;

/**
 * Encoder of datatransport's GlobalMetrics ({@link ReferenceHolder}): its storage metrics as
 * field 1.
 */
public final class ReferenceHolderEncoder implements ObjectEncoder<Object> {
    public static final ReferenceHolderEncoder INSTANCE = new ReferenceHolderEncoder();

    public static final FieldDescriptor storageMetricsDescriptor;

    static {
        storageMetricsDescriptor = FieldDescriptor.builder("storageMetrics").withProperty(new ProtobufTag(1)).build();
    }

    @Override
    public void encode(Object obj, ObjectEncoderContext context) throws IOException {
        ReferenceHolder value = (ReferenceHolder) obj;
        context.add(storageMetricsDescriptor, value.delegate);
    }
}
