package unnamed;

/**
 * The part of a CacheKey2 that identifies what is cached; it compares by equals and hashCode.
 */
public interface CacheKeyPart {
}
