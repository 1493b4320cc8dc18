package unnamed;

/**
 * The preferences a model store keeps its models in.
 */
public interface SessionParams {
}
