package unnamed;

/** The owner of an {@link ArcPathCache}. */
public interface ArcPathCacheOwner {
}
