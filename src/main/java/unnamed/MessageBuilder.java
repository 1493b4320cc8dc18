package unnamed;

/**
 * Adds nothing to BaseBuilder; it only passes the message on.
 */
public final class MessageBuilder extends BaseBuilder {
    public MessageBuilder(GeneratedMessageBase message) {
        super(message);
    }

    /** prefix, first, middle, second in one string, e.g. "key: 3, value: 5". */
    public static String concat(String prefix, String middle, int first, int second) {
        return prefix + first + middle + second;
    }
}
