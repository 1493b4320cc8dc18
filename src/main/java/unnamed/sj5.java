package unnamed;

/**
 * What a size-reporting modifier node (g42) tells about the sizes its layout is measured to
 * (obfuscated); SizeMeasurerFactory compares two by equals.
 */
public interface sj5 {
}
