package unnamed;

/**
 * Source of the error that FailingSuspendLambda raises; nothing is read from it.
 */
public interface ErrorSource {
}
