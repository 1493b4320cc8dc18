package unnamed;

/**
 * The storage metrics of the datatransport client (obfuscated); ReferenceHolder carries one.
 */
public final class StorageMetrics {
}
