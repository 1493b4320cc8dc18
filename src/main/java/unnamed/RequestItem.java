package unnamed;

/** Generated message of one item of a {@link RequestMessage}. */
public final class RequestItem extends GeneratedMessageBase {
    private static final RequestItem DEFAULT_INSTANCE = new RequestItem();

    static {
        GeneratedMessageBase.registerDefaultInstance(RequestItem.class, DEFAULT_INSTANCE);
    }

    @Override
    public Object dynamicMethod(int method) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 3:
                return new RequestItem();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
