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

    // The role of datatransport's work initializer (WorkInitializer): on executor, it schedules an
    // upload for each transport context that scheduler (the event store) holds events for, through
    // dispatcher (the work scheduler).
    public Object executor;
    public Object scheduler;
    public Object dispatcher;
}
