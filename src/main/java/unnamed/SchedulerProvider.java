package unnamed;

/**
 * The scheduler provider a ProviderLookup hands out by name.
 */
public interface SchedulerProvider {
}
