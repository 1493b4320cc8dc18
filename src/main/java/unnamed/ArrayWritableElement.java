package unnamed;

/** An element of an {@link ArrayWritable}. */
public class ArrayWritableElement {
}
