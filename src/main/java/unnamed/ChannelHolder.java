package unnamed;

/**
 * One holder standing for several small library objects that each keep one value (R8 merged
 * them); DispatchingExecutor's kind 2 keeps the Handler it posts to in value.
 */
public class ChannelHolder {
    public final Object value;

    public ChannelHolder(Object value) {
        this.value = value;
    }

    // The role of emoji2's metadata repository: the font that draws the emoji, the characters
    // that stand for each emoji in it (two per emoji), and the flatbuffer metadata list.
    public Object typeface;
    public Object chars;
    public Object metadataList;

    /**
     * The metadata repository of an emoji font: its typeface, and the list of the metadata read
     * from it, each emoji's id written as the two characters at twice its index.
     */
    public ChannelHolder(android.graphics.Typeface typeface, DexMetadata metadata) {
        this.value = null;
        this.typeface = typeface;
        TableReader list = new TableReader().at((java.nio.ByteBuffer) metadata.buffer, metadata.rootPosition);
        this.metadataList = list;
        int listField = list.offset(6);
        int count = listField == 0 ? 0 : list.vectorLength(listField);
        char[] emojiChars = new char[count * 2];
        for (int i = 0; i < count; i++) {
            TableReader item = new FontRasterizer(this, i).getMetadata();
            int idField = item.offset(4);
            int id = idField == 0 ? 0 : ((java.nio.ByteBuffer) item.buffer).getInt(item.position + idField);
            Character.toChars(id, emojiChars, i * 2);
        }
        this.chars = emojiChars;
    }

    // The role of datatransport's work initializer (WorkInitializer): on executor, it schedules an
    // upload for each transport context that scheduler (the event store) holds events for, through
    // dispatcher (the work scheduler).
    public Object executor;
    public Object scheduler;
    public Object dispatcher;
}
