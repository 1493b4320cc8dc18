package unnamed;

/**
 * A store that hands its work to another store.
 */
public interface DelegatingStore {
}
