package unnamed;

/**
 * Adds nothing to BaseBuilder; it only passes the message on.
 */
public final class MessageBuilder extends BaseBuilder {
    public MessageBuilder(GeneratedMessageBase message) {
        super(message);
    }
}
