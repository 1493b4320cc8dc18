package unnamed;

/**
 * Slot of a collector that ResumeContinuation2 saves across a suspension.
 */
public interface CollectorSlot {
}
