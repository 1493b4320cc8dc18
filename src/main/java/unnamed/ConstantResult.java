package unnamed;

public final class ConstantResult implements o80 {
    public final int code;
    public final Object value;

    public ConstantResult(int i, Object obj) {
        this.code = i;
        this.value = obj;
    }

    @Override
    public final Object r(gc aPIClient) {
        int i = this.code;
        return this.value;
    }
}
