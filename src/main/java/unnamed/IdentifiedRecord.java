package unnamed;

/**
 * The model behind a SafeIdProvider: a record whose id SafeIdProvider reads through HasId.
 */
public interface IdentifiedRecord extends HasId {
}
