package unnamed;

/**
 * A marshaled message whose encoded size is known up front, with the text it carries (a
 * resource's schema URL, say) in payload.
 */
public abstract class EntryMessage extends CodedEntry {
    public final String payload;

    public EntryMessage(int encodedSize, String payload) {
        super(encodedSize);
        this.payload = payload;
    }
}
