package unnamed;

/**
 * Context that ops report their errors against (Compose OperationErrorContext); the ops here
 * only pass it along.
 */
public interface Aggregator {
}
