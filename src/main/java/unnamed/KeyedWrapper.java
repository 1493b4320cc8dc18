/*
 * Holds a WallpapersFragmentState as a WrapperContract and adds no behavior of its own.
 */
package unnamed;

public final class KeyedWrapper implements WrapperContract {
    public final WallpapersFragmentState state;

    public KeyedWrapper(WallpapersFragmentState valueWrapper) {
        this.state = valueWrapper;
    }
}
