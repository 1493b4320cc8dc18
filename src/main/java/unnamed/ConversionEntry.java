package unnamed;

/**
 * An entry of Glide's transcoder registry: the resource class it converts from and the class it
 * converts to.
 */
public final class ConversionEntry {
    public final Class fromClass;
    public final Class toClass;

    public ConversionEntry(Class fromClass, Class toClass) {
        this.fromClass = fromClass;
        this.toClass = toClass;
    }
}
