/*
 * Defines a generated message type with one repeated field, rows, holding RowEntry items under
 * field number 1. A single default instance is registered at class load, and both parseFrom and
 * dynamicMethod build on it. dynamicMethod answers the runtime's requests by ordinal: it returns
 * the field layout, a new instance, the default instance or a parser that is created once and
 * shared.
 */
package unnamed;

public final class RowsMessage extends GeneratedMessageBase {
    private static final RowsMessage DEFAULT_INSTANCE;
    public static final int ROWS_FIELD_NUMBER = 1;
    private static volatile MessageParser PARSER;
    /**
     * Starts as the shared empty list, so a new message has zero rows.
     */
    private MessageList rows_ = ArrayMessageList.EMPTY;

    static {
        RowsMessage defaultInstance = new RowsMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageBase.registerDefaultInstance(RowsMessage.class, defaultInstance);
    }

    public static RowsMessage parseFrom(byte[] bArr) {
        return (RowsMessage) GeneratedMessageBase.parseMessage(DEFAULT_INSTANCE, bArr);
    }

    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int i) {
        switch (WidgetUtils.ordinalOf(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"rows_", RowEntry.class});
            case 3:
                return new RowsMessage();
            case 4:
                return new CompatRequestHandler(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile read skips the lock once the parser exists,
                // and the second check inside the lock keeps two threads from each creating one.
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (RowsMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultMessageParser();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                ThrowingHelpers.throwUnsupported();
                return null;
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public final MessageList getRowsList() {
        return this.rows_;
    }
}
