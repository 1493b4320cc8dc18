package unnamed;

/**
 * Hashes an external id into the token that identity verification sends with it.
 */
public interface IdHasher {
    String hash(String externalId);
}
