package unnamed;

/**
 * The decoder provider a ProviderLookup hands out by name.
 */
public interface DecoderProvider {
}
