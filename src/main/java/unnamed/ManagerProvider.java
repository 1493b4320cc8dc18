package unnamed;

/**
 * Provider of OneSignal's database (LazyManagerProvider, which opens it on first use); nothing
 * calls it through this interface.
 */
public interface ManagerProvider {
}
