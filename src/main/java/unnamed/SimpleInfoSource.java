package unnamed;

/**
 * The info of generated lite messages (protobuf's GeneratedMessageInfoFactory, DEFAULT): each
 * message class answers it from its default instance. Kind 1 is the factory that supports no
 * class (the stand-in when the descriptor-based factory is absent).
 */
public final class SimpleInfoSource implements MessageInfoSource {
    public static final SimpleInfoSource DEFAULT = new SimpleInfoSource(0);

    public final int kind;

    public SimpleInfoSource(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean isSupported(Class messageType) {
        return kind == 0 && GeneratedMessageBase.class.isAssignableFrom(messageType);
    }

    @Override
    public RawMessageInfo layoutFor(Class messageType) {
        if (kind != 0) {
            throw new IllegalStateException("This should never be called.");
        }
        if (!GeneratedMessageBase.class.isAssignableFrom(messageType)) {
            throw new IllegalArgumentException("Unsupported message type: " + messageType.getName());
        }
        try {
            // dynamicMethod 3 is the message's RawMessageInfo.
            return (RawMessageInfo) GeneratedMessageBase.defaultInstanceOf(messageType).dynamicMethod(3);
        } catch (Exception e) {
            throw new RuntimeException("Unable to get message info for " + messageType.getName(), e);
        }
    }
}
