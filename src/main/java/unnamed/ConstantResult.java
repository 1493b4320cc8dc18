/*
 * Result holder pairing an int code with a value, and returning that value whatever client is
 * passed to r.
 */
package unnamed;

public final class ConstantResult implements ClientResult {
    public final int code;
    public final Object value;

    public ConstantResult(int code, Object value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public final Object r(ResultClient aPIClient) {
        return this.value;
    }
}
