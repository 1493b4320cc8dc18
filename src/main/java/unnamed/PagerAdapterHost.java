package unnamed;

/**
 * Adapter host that places a page holder in its container once the container is attached.
 */
public interface PagerAdapterHost {
    void placeInContainer(PageHolder holder);
}
