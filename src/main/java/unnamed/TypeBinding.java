package unnamed;

// TypeBinding.java - Binds a "from" and a "to" class to an adapter.
public final class TypeBinding {

    public final Class fromType;

    public final Class toType;

    public final TypeAdapter adapter;

    /**
     * No argument is checked; all three fields are fixed once set.
     */
    public TypeBinding(Class fromType, Class toType, TypeAdapter adapter) {
        this.fromType = fromType;
        this.toType = toType;
        this.adapter = adapter;
    }
}
