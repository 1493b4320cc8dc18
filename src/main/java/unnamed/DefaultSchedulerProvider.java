package unnamed;

/**
 * The default scheduler provider that ProviderRegistry hands out for every name.
 */
public final class DefaultSchedulerProvider implements SchedulerProvider {
}
