package unnamed;

/**
 * Generated message holding one request item, edited through a {@link RequestDispatcher2}.
 */
public final class RequestMessage extends GeneratedMessageBase {
    private static final RequestMessage DEFAULT_INSTANCE = new RequestMessage();

    static {
        GeneratedMessageBase.registerDefaultInstance(RequestMessage.class, DEFAULT_INSTANCE);
    }

    private int bitField0_;
    private RequestItem item_;

    public static void applyItem(RequestMessage instance, RequestItem value) {
        value.getClass();
        instance.item_ = value;
        instance.bitField0_ |= 1;
    }

    @Override
    public Object dynamicMethod(int method) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 3:
                return new RequestMessage();
            case 4:
                return new RequestDispatcher2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
