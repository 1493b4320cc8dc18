package unnamed;

public final class BooleanValue implements ValueHolder2 {
    public final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    @Override
    public final Object getValue() {
        // Boolean.valueOf returns the shared TRUE and FALSE instances.
        return Boolean.valueOf(this.value);
    }
}
