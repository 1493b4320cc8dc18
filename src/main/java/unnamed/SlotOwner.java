package unnamed;

/**
 * A flow whose collectors each hold a slot (kotlinx.coroutines' AbstractSharedFlow), as its slots
 * see it when they are taken and freed.
 */
public abstract class SlotOwner {
}
