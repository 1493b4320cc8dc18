package unnamed;

/**
 * The default decoder provider that ProviderRegistry hands out for every name.
 */
public final class DefaultDecoderProvider implements DecoderProvider {
}
