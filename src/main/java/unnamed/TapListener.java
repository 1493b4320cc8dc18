/*
 * Runs one of two callbacks from a GestureDetector: a confirmed single tap runs the first and a
 * double tap runs the second.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TapListener extends GestureDetector.SimpleOnGestureListener {
    public final Runnable onSingleTap;
    public final Runnable onDoubleTap;

    public TapListener(Runnable singleTap, Runnable doubleTap) {
        this.onSingleTap = singleTap;
        this.onDoubleTap = doubleTap;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent e) {
        this.onDoubleTap.run();
        return true;
    }

    /**
     * Claiming the down event lets a touch handler that returns the detector's result keep
     * receiving the rest of the gesture. Without that, neither tap could be detected.
     */
    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Fires only after the double-tap timeout passes with no second tap, so a double tap never
     * also runs the single-tap callback.
     */
    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        this.onSingleTap.run();
        return true;
    }
}
