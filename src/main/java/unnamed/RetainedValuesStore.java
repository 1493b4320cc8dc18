package unnamed;

/**
 * A store that keeps values of a composition alive across its removal and return (Compose's
 * retained-values store); TrackedObjectSet is the one kept in a MultiRoleAdapter.
 */
public interface RetainedValuesStore {
}
