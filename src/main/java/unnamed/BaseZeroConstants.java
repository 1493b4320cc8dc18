/*
 * Abstract BundleStub serving RemoteServiceInterface; adds only a zero UNSET constant.
 */
package unnamed;

public abstract class BaseZeroConstants extends BundleStub implements RemoteServiceInterface {
    public static final int UNSET = 0;
}
