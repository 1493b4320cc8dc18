/*
 * A timestamped node holding content plus a width and height. link copies all three from another
 * node while holding a shared lock, and withTimestamp makes a new node that carries only the
 * content, with width and height left at zero.
 */
package unnamed;

public final class CopyableSpan extends TimestampedNode
{
    public int width;
    public int height;
    public RecordContent data;

    public CopyableSpan(long timestampSeconds, RecordContent content) {
        super(timestampSeconds);
        this.data = content;
    }

    @Override
    public final void link(TimestampedNode source) {
        // The source must be a CopyableSpan, or the cast throws ClassCastException, and a null
        // source fails at getClass. The lock keeps the three fields copied together.
        synchronized (CoroutineDispatchHelper.LOCK) {
            source.getClass();
            this.data = ((CopyableSpan)source).data;
            this.width = ((CopyableSpan)source).width;
            this.height = ((CopyableSpan)source).height;
        }
    }

    @Override
    public final TimestampedNode withTimestamp(long timestampSeconds) {
        return new CopyableSpan(timestampSeconds, data);
    }
}
