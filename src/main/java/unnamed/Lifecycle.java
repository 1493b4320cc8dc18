package unnamed;

/**
 * A component with a lifecycle that others can observe; ContentSpec is one kind of it.
 */
public interface Lifecycle {
}
