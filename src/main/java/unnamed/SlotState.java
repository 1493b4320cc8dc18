/*
 * Mutable holder for a slot's flags, payload, size and timestamp, with no behaviour.
 */
package unnamed;

public final class SlotState {
   public int flags;
   public Object payload;
   public int size;
   public long timestamp;
}
