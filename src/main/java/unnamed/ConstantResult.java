package unnamed;

public final class ConstantResult implements o80 {
    public final int code;
    public final Object value;

    public ConstantResult(int code, Object value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public final Object r(gc aPIClient) {
        return this.value;
    }
}
