package unnamed;

/**
 * Something that hands out an id that is safe to show (SafeIdProvider, whose getValidId answers
 * "" for a local id); nothing calls it through this interface.
 */
public interface IdSource extends Subscription {
}
