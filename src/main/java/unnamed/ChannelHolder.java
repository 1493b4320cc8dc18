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

    // The role of WorkManager's TimeLimiter: helper is the work launcher (a CompositeHelper of
    // kind 26) that stops a work whose time limit ran out.
    public Object helper;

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

    // The role of ViewPager2's accessibility provider: the pager whose page actions it runs.
    public Object viewPager;

    // The role of a holder of two scale factors, horizontal and vertical, that a library runnable
    // (DispatchRunnable3's kind 3) resets to 1, 1; the library class is not identified.
    public float scaleX;
    public float scaleY;

    public void setScales(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    // The role of Compose's VectorizedFloatAnimationSpec: value is the ItemProvider that gives
    // the float animation of each component of a vector; the results are written into vectors
    // made once, on first use, and reused by later calls.
    private AbstractFloatTrack valueVector;
    private AbstractFloatTrack velocityVector;
    private AbstractFloatTrack endVelocityVector;

    /** A new vector of the size of the given one, all zero. */
    private static AbstractFloatTrack newVector(AbstractFloatTrack like) {
        AbstractFloatTrack vector = like.copy();
        vector.reset();
        return vector;
    }

    /** The value at playTimeNanos, from initialValue towards targetValue. */
    public AbstractFloatTrack calculateStart(long playTimeNanos, AbstractFloatTrack initialValue, AbstractFloatTrack targetValue, AbstractFloatTrack initialVelocity) {
        if (valueVector == null) {
            valueVector = newVector(initialValue);
        }
        ItemProvider animations = (ItemProvider) value;
        for (int i = 0; i < valueVector.size(); i++) {
            valueVector.setFloat(i, animations.get(i).getValueFromNanos(playTimeNanos, initialValue.getFloat(i), targetValue.getFloat(i), initialVelocity.getFloat(i)));
        }
        return valueVector;
    }

    /** The velocity at playTimeNanos. */
    public AbstractFloatTrack calculateEnd(long playTimeNanos, AbstractFloatTrack initialValue, AbstractFloatTrack targetValue, AbstractFloatTrack initialVelocity) {
        if (velocityVector == null) {
            velocityVector = newVector(initialVelocity);
        }
        ItemProvider animations = (ItemProvider) value;
        for (int i = 0; i < velocityVector.size(); i++) {
            velocityVector.setFloat(i, animations.get(i).getVelocityFromNanos(playTimeNanos, initialValue.getFloat(i), targetValue.getFloat(i), initialVelocity.getFloat(i)));
        }
        return velocityVector;
    }

    /** The velocity when the animation ends. */
    public AbstractFloatTrack calculateCenter(AbstractFloatTrack initialValue, AbstractFloatTrack targetValue, AbstractFloatTrack initialVelocity) {
        if (endVelocityVector == null) {
            endVelocityVector = newVector(initialVelocity);
        }
        ItemProvider animations = (ItemProvider) value;
        for (int i = 0; i < endVelocityVector.size(); i++) {
            endVelocityVector.setFloat(i, animations.get(i).getEndVelocity(initialValue.getFloat(i), targetValue.getFloat(i), initialVelocity.getFloat(i)));
        }
        return endVelocityVector;
    }

    /** The duration in nanoseconds: that of the longest component. */
    public long calculateOffset(AbstractFloatTrack initialValue, AbstractFloatTrack targetValue, AbstractFloatTrack initialVelocity) {
        ItemProvider animations = (ItemProvider) value;
        long duration = 0L;
        for (int i = 0; i < initialValue.size(); i++) {
            duration = Math.max(duration, animations.get(i).getDurationNanos(initialValue.getFloat(i), targetValue.getFloat(i), initialVelocity.getFloat(i)));
        }
        return duration;
    }
}
