package unnamed;

/** Empty arrays shared by the collections that start with no storage. */
public final class SharedArrays {
    public static final Object[] OBJECTS = new Object[0];

    private SharedArrays() {
    }
}
