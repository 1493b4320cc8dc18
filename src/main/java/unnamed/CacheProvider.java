package unnamed;

/**
 * The cache provider a ProviderLookup hands out by name.
 */
public interface CacheProvider {
}
