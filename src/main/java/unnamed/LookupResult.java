package unnamed;

/**
 * A lookup under way: await gives what it found (a LookupEntry), or null.
 */
public interface LookupResult {
    Object await();
}
