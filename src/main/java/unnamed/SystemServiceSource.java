package unnamed;

/**
 * Supplies one value on request (Glide's GlideSupplier): a system service, a lazily built cache.
 */
public interface SystemServiceSource {
    Object get();
}
