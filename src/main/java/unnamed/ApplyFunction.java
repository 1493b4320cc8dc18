package unnamed;

/**
 * A step run against a value (such as an open database) that returns a result.
 */
public interface ApplyFunction {
    Object apply(Object input);
}
