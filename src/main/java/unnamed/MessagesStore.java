package unnamed;

/**
 * The store of received notifications that BadgeCountUpdater is built with; nothing calls a
 * member of it.
 */
public interface MessagesStore {
}
