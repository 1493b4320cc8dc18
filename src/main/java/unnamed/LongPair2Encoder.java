package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

import java.io.IOException;

/**
 * Encoder of datatransport's StorageMetrics ({@link LongPair2}): the current cache size in bytes
 * as field 1 and the maximum as field 2.
 */
public final class LongPair2Encoder implements ObjectEncoder<Object> {
    public static final LongPair2Encoder INSTANCE = new LongPair2Encoder();

    public static final FieldDescriptor currentCacheSizeBytesDescriptor;
    public static final FieldDescriptor maxCacheSizeBytesDescriptor;

    static {
        currentCacheSizeBytesDescriptor = FieldDescriptor.builder("currentCacheSizeBytes").withProperty(new ProtobufTag(1)).build();
        maxCacheSizeBytesDescriptor = FieldDescriptor.builder("maxCacheSizeBytes").withProperty(new ProtobufTag(2)).build();
    }

    @Override
    public void encode(Object object, ObjectEncoderContext context) throws IOException {
        LongPair2 value = (LongPair2) object;
        context.add(currentCacheSizeBytesDescriptor, value.first);
        context.add(maxCacheSizeBytesDescriptor, value.second);
    }
}
