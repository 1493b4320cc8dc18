/*
 * Plays a fling by asking the OverScroller for its current position, moving the controller's
 * transformMatrix by the change since the last frame, and re-posting itself on the photo view's
 * animation timing until the scroller finishes.
 */
package unnamed;

import android.content.Context;
import android.widget.OverScroller;

public final class FlingRunnable implements Runnable {
    /**
     * Previous scroller position; the shift is last minus current, so lastX 100 and currX 110 move
     * the image by -10.
     */
    public int lastX;
    public int lastY;

    public final PhotoMatrixController controller;
    public final OverScroller overScroller;

    public FlingRunnable(PhotoMatrixController controller, Context context) {
        this.controller = controller;
        this.overScroller = new OverScroller(context);
    }

    @Override
    public final void run() {
        var overScroller = this.overScroller;
        if (overScroller.isFinished() || !overScroller.computeScrollOffset()) {
            return;
        }
        var currX = overScroller.getCurrX();
        var currY = overScroller.getCurrY();
        var instance = this.controller;
        var matrix = instance.transformMatrix;
        matrix.postTranslate(lastX - currX, lastY - currY);
        instance.applyMatrix();
        lastX = currX;
        lastY = currY;
        instance.photoView.postOnAnimation(this);
    }
}
