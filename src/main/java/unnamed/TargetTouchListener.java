package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a tutorial overlay that start on the highlighted view go to that view's gesture
 * detector (so its taps and double taps work through the overlay); others go to the overlay.
 * The location array, the rect and the flag are reused on every event.
 */
public final class TargetTouchListener implements View.OnTouchListener {
    public final View target;
    public final int[] location;
    public final Rect hitRect;
    public final boolean[] startedOnTarget;
    public final GestureDetector detector;

    public TargetTouchListener(View target, int[] location, Rect hitRect, boolean[] startedOnTarget, GestureDetector detector) {
        this.target = target;
        this.location = location;
        this.hitRect = hitRect;
        this.startedOnTarget = startedOnTarget;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View overlay, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The overlay covers the window, so its coordinates are window coordinates.
            target.getLocationInWindow(location);
            hitRect.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
            startedOnTarget[0] = hitRect.contains((int) event.getX(), (int) event.getY());
        }
        if (startedOnTarget[0]) {
            detector.onTouchEvent(event);
            return true;
        }
        return false;
    }
}
