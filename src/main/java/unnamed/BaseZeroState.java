/*
 * Abstract BundleStub serving ServiceCallback; adds only a zero UNSET constant.
 */
package unnamed;

public abstract class BaseZeroState extends BundleStub implements ServiceCallback {
    public static final int UNSET = 0;
}
