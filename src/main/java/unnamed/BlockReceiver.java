package unnamed;

/**
 * Receiver of a block that NoOpBlock leaves as it is.
 */
public interface BlockReceiver {
}
