package unnamed;

/**
 * What a size-reporting modifier node (OnSizeChangedNode) tells about the sizes its layout is measured to
 * (obfuscated); SizeMeasurerFactory compares two by equals.
 */
public interface MeasuredSizeListener {
}
