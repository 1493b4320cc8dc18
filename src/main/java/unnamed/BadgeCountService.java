package unnamed;

/**
 * The badge-count service that BadgeCountUpdater provides; nothing calls it through this interface.
 */
public interface BadgeCountService {
}
