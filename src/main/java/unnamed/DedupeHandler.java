package unnamed;

/**
 * A handler that ThrowingHelpers' variant-3 constructor takes and does not keep; its library can't
 * be told, and no member of it is used.
 */
public interface DedupeHandler {
}
