package unnamed;

/**
 * An attribute key of the array-backed attributes builder, known by its name.
 */
public final class NamedAttribute {
    public final String name;

    public NamedAttribute(String name) {
        this.name = name;
    }
}
