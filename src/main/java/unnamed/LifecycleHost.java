/*
 * Declares a host that exposes a registry node and receives dispatched nodes. transition returns
 * null by default, so implementers need only provide the other two methods.
 */
package unnamed;

public interface LifecycleHost {
    default TimestampedNode transition(TimestampedNode child, TimestampedNode parent, TimestampedNode root) {
        return null;
    }

    TimestampedNode getRegistry();

    void dispatchEvent(TimestampedNode node);
}
