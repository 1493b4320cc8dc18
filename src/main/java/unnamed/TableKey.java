package unnamed;

/**
 * The key of a KeyValueArray pair: its text content.
 */
public final class TableKey {
    public final String content;

    public TableKey(String content) {
        this.content = content;
    }
}
