/*
 * Single registry that hands out one shared scheduler, cache, decoder and encoder provider. All
 * four are built once, in the static initializer, when the class is first used. Each lookup
 * ignores the requested provider name, so every caller gets the same instance whatever name it
 * passes.
 */
package unnamed;

public final class ProviderRegistry implements ProviderLookup {
    public static final ProviderRegistry INSTANCE = new ProviderRegistry();
    public static final DefaultSchedulerProvider pluginProvider;
    public static final ActionRegistry cacheProvider;
    public static final DefaultDecoderProvider decoderProvider;
    public static final DefaultEncoderProvider encoderProvider;

    static {
        DefaultSchedulerProvider schedulerProvider = new DefaultSchedulerProvider();
        pluginProvider = schedulerProvider;
        ActionRegistry actionRegistry = new ActionRegistry(5);
        cacheProvider = actionRegistry;
        DefaultDecoderProvider defaultDecoder = new DefaultDecoderProvider();
        decoderProvider = defaultDecoder;
        DefaultEncoderProvider defaultEncoder = new DefaultEncoderProvider();
        encoderProvider = defaultEncoder;
    }

    @Override
    public final CacheProvider getCache(String providerName) {
        // providerName is never consulted: getCache("a") and getCache("b") return the same object.
        return cacheProvider;
    }

    @Override
    public final EncoderProvider getEncoder(String providerName) {
        return encoderProvider;
    }

    @Override
    public final DecoderProvider getDecoder(String providerName) {
        return decoderProvider;
    }

    @Override
    public final SchedulerProvider getScheduler(String providerName) {
        return pluginProvider;
    }
}
