/*
 * Holds one shared ZeroSpec instance constructed with 0.
 */
package unnamed;

public abstract class ConstantsHolder {

    public static final ZeroSpec ZERO_SPEC = new ZeroSpec(0);
}
