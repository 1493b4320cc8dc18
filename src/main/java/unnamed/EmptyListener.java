/*
 * A VisibilityOwner that accepts resets and visibility changes and ignores them.
 */
package unnamed;

public class EmptyListener implements VisibilityOwner {
    @Override
    public void onReset() {}
    @Override
    public void onVisibilityChanged(boolean visible) {}
}
