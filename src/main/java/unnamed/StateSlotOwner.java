package unnamed;

/**
 * A state flow as the owner of its collectors' slots (kotlinx.coroutines' StateFlowImpl).
 */
public abstract class StateSlotOwner extends SlotOwner {
}
