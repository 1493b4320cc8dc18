package unnamed;

/**
 * Maps one ResultValue to another; implementations may return the same instance.
 */
public interface ValueTransformer {
    ResultValue transform(ResultValue value);
}
