package unnamed;

/**
 * A record that carries an id (a subscription or user model of the push SDK); the id may be a
 * local one ("local-..." from LocalIdUtil) until the backend has assigned the real one.
 */
public interface HasId {
    String getId();
}
