/*
 * SinkWritable that wraps one array of either element kind. Each constructor gives the superclass
 * a description built from the writer for that kind and records kind, and c later writes the same
 * array to a sink with the writer chosen by kind.
 */
package unnamed;

public final class ArrayWritable extends SinkWritable {

    // Stored array: either SecondaryArrayElement[] or ArrayWritableElement[]
    public final ArrayWritableElement[] items;

    public final int kind; // 0 = ArrayWritableElement[], 1 = SecondaryArrayElement[]

    public ArrayWritable(final ArrayWritableElement[] items) {
        super(ArrayWriteDescription.e(ArrayWritableElementWriter.a, items));
        this.kind = 0;
        this.items = items;
    }

    public ArrayWritable(final SecondaryArrayElement[] items) {
        super(ArrayWriteDescription.e(SecondaryArrayWriter.a, items));
        this.kind = 1;
        this.items = items;
    }

    /**
     * kind is fixed by the constructor that ran, so an instance always writes with one writer.
     */
    @Override
    public void c(final ArrayWriteSink sink) {
        // Writes with the same descriptor the constructor passed to ArrayWriteDescription.e.
        switch (kind) {
            case 0:
                sink.H(ArrayWritableElementWriter.a, items);
                break;
            // Only kind 1 reaches this branch, because the constructors set kind to nothing but 0
            // or 1.
            default:
                sink.H(SecondaryArrayWriter.a, items);
                break;
        }
    }
}
