package unnamed;

import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.firebase.messaging.AutoProtoEncoderDoNotUseEncoder;

/**
 * Firebase Messaging's protobuf encoder of its client event log (ProtoEncoderDoNotUse's encoder),
 * configured with the messaging encoders.
 */
public final class EncoderHolder {
    public static final ProtobufEncoder encoder = ProtobufEncoder.builder().configureWith(AutoProtoEncoderDoNotUseEncoder.CONFIG).build();

    private EncoderHolder() {
    }
}
