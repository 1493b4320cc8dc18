package unnamed;

/**
 * A holder of state that KeyedWrapper wraps without adding behaviour.
 */
public interface WrapperContract {
}
