package unnamed;

/** The registry that {@link DefaultInstances} shares; it holds nothing until used. */
public final class DefaultInstancesRegistry {
}
