package unnamed;

/**
 * A row of a RowsMessage: a generated message whose fields no file names, so everything parsed
 * into it is kept as unknown fields (and written back as it came).
 */
public final class RowEntry extends GeneratedMessageBase {
    private static final RowEntry DEFAULT_INSTANCE = new RowEntry();

    static {
        GeneratedMessageBase.registerDefaultInstance(RowEntry.class, DEFAULT_INSTANCE);
    }

    @Override
    public Object dynamicMethod(int method) {
        switch (method) {
            case 1:
                return (byte) 1;
            case 2:
                return null;
            case 3:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[0]);
            case 4:
                return new RowEntry();
            case 5:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
