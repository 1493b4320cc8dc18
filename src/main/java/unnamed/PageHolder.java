package unnamed;

/**
 * Holder of one page that a PagerAdapterHost places in its container.
 */
public interface PageHolder {
}
