package unnamed;

/**
 * The encoder provider a ProviderLookup hands out by name.
 */
public interface EncoderProvider {
}
