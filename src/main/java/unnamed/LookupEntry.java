package unnamed;

/**
 * An in-app message the manager's lookup found: its id and its content (the HTML it shows).
 */
public final class LookupEntry {
    public final String messageId;
    public final String content;

    public LookupEntry(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }
}
