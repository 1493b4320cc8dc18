/*
 * Base class for linked nodes that hold a mutable timestamp; subclasses define withTimestamp and
 * link.
 */
package unnamed;

public abstract class TimestampedNode {

    public long timestamp;

    public TimestampedNode next;

    public TimestampedNode(long timestamp) {
        this.timestamp = timestamp;
    }

    public abstract TimestampedNode withTimestamp(long time);

    public abstract void link(TimestampedNode next);
}
