package unnamed;

/**
 * Source of the items a ModelHolder holds.
 */
public interface ItemSource {
}
