package unnamed;

/**
 * Storage settings of a file-backed buffer: how far past its size limit a file may grow.
 */
public final class StorageSettings {
    public long extraLimit;
}
