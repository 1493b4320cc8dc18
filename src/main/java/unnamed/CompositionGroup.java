package unnamed;

/**
 * A group of a composition's slot table seen from outside (Compose CompositionGroup): its
 * subgroups are what it iterates.
 */
public interface CompositionGroup {
}
