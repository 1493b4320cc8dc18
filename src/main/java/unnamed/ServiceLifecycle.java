package unnamed;

/**
 * Side of an event registry that events are published through.
 */
public interface ServiceLifecycle {
}
