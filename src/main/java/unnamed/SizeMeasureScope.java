package unnamed;

/** The layout scope that a {@link SizeMeasurer} measures in. */
public interface SizeMeasureScope {
}
