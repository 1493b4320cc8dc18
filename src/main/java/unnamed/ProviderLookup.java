package unnamed;

/**
 * Looks up the cache, encoder, decoder and scheduler providers by provider name.
 */
public interface ProviderLookup {
    CacheProvider getCache(String providerName);

    EncoderProvider getEncoder(String providerName);

    DecoderProvider getDecoder(String providerName);

    SchedulerProvider getScheduler(String providerName);
}
