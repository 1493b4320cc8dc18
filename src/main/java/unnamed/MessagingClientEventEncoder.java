package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.HashMap;

public final class MessagingClientEventEncoder implements ValueEncoder {
    public static final MessagingClientEventEncoder INSTANCE = new MessagingClientEventEncoder();
    public static final EncodedField descriptor;

    static {
        // The event is written as protobuf field 1 under the name messagingClientEvent.
        HashMap map = EncoderMaps.singletonOf(Protobuf.class, new ProtobufTag(1));
        descriptor = new EncodedField("messagingClientEvent", EncoderMaps.unmodifiable(map));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Any other value type throws ClassCastException.
        ClientEventWrapper wrapper = (ClientEventWrapper) value;
        ((EncoderContext) context).add(descriptor, wrapper.event);
    }
}
