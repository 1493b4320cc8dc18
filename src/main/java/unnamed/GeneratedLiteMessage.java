/*
 * A lite message type that registers one shared default instance in its static block and answers
 * the base class's numbered dynamicMethod requests.
 */
package unnamed;

public final class GeneratedLiteMessage extends GeneratedMessageBase {
    private static final GeneratedLiteMessage DEFAULT_INSTANCE;
    private int zzd;
    private boolean zze;
    private boolean zzf;

    static {
        GeneratedLiteMessage generatedLiteMessage = new GeneratedLiteMessage();
        DEFAULT_INSTANCE = generatedLiteMessage;
        GeneratedMessageBase.registerDefaultInstance(GeneratedLiteMessage.class, generatedLiteMessage);
    }

    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int i) {
        // Requests are numbered from 1. Request 1 returns the byte 1, 3 the message info built on
        // the default instance, 4 a new empty message, 5 a builder over the default and 6 the
        // default itself. Request 2 and every other number end in throw null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new GeneratedLiteMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
