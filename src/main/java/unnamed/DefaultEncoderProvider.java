package unnamed;

/**
 * The default encoder provider that ProviderRegistry hands out for every name.
 */
public final class DefaultEncoderProvider implements EncoderProvider {
}
