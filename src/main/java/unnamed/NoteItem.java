package unnamed;

/**
 * One note of a style note widget: its text and the time it was added (epoch milliseconds), shown
 * as the note's date.
 */
public final class NoteItem {
    public String text;
    public long timestamp;

    public NoteItem(String text, long timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }
}
