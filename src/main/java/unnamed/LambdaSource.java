package unnamed;

/**
 * Source that a ThrowingLambda is created from; nothing is read from it.
 */
public interface LambdaSource {
}
