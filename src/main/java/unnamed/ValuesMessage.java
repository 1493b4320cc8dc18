/*
 * A generated-style message with one map field, values_, which has field number 1. Its default
 * instance is registered when the class loads. dynamicMethod answers the runtime's requests by
 * index: a constant byte 1, null, the message description, a fresh instance, a builder, the
 * default instance, or a lazily created shared parser. Any other index is rejected.
 */
package unnamed;

public final class ValuesMessage extends GeneratedMessageBase {
    /**
     * volatile, so a parser published by one thread is seen fully built by the others in the check
     * below.
     */
    private static volatile MessageParser PARSER;
    public static final int VALUES_FIELD_NUMBER = 1;
    private static final ValuesMessage DEFAULT_INSTANCE = new ValuesMessage();
    /**
     * Starts as the shared empty map, so a new message holds no entries.
     */
    private ProtoMapField values_ = ProtoMapField.EMPTY;

    static {
        GeneratedMessageBase.registerDefaultInstance(ValuesMessage.class, DEFAULT_INSTANCE);
    }

    // Dispatches the runtime's reflective operations by their index
    @Override
    public final Object dynamicMethod(int i) {
        switch (WidgetUtils.getMethodToInvoke(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                {
                    // Describes the single field by its Java name and the default map entry that
                    // gives its key and value types.
                    Object[] objects = {"values_", ValuesEntryHolder.defaultEntry};
                    ValuesMessage defaultInstance = DEFAULT_INSTANCE;
                    return new RawMessageInfo(defaultInstance, "", objects);
                }
            case 3:
                return new ValuesMessage();
            case 4:
                return new ValuesMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                {
                    // Double-checked creation: the field is read once without a lock and checked
                    // again under the class lock, so only one parser is ever stored and every
                    // caller gets that one.
                    MessageParser parser = PARSER;
                    if (parser == null) {
                        synchronized (ValuesMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultMessageParser();
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
            default:
                ThrowingHelpers.throwUnsupported();
                // The null return is reached only if throwUnsupported returns normally.
                return null;
        }
    }
}
