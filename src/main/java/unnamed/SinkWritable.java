package unnamed;

/** A value that writes itself to an {@link ArrayWriteSink} sink, with the description it was made from. */
public abstract class SinkWritable {
    public final ArrayWriteDescription description;

    public SinkWritable(ArrayWriteDescription description) {
        this.description = description;
    }

    public abstract void c(ArrayWriteSink sink);
}
