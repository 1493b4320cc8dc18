package unnamed;

/** The other kind of element of an {@link ArrayWritable}. */
public class SecondaryArrayElement extends ArrayWritableElement {
}
