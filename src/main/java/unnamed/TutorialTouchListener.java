/*
 * Passes touches to a GestureDetector only for gestures that start inside a target view. On
 * ACTION_DOWN it computes the view's on-screen rectangle and records in touched[0] whether the raw
 * touch point falls inside it. While that flag holds, each event of the gesture is forwarded and
 * consumed, and UP or CANCEL clears the flag. location, bounds and touched are buffers supplied at
 * construction and reused on every event.
 */
package unnamed;

public final class TutorialTouchListener implements android.view.View.OnTouchListener {
    public final android.view.View targetView;
    public final int[] location;
    public final android.graphics.Rect bounds;
    public final boolean[] touched;
    public final android.view.GestureDetector gestureDetector;

    public TutorialTouchListener(android.view.View targetView, int[] location, android.graphics.Rect bounds, boolean[] touched, android.view.GestureDetector gestureDetector) {
        this.targetView = targetView;
        this.location = location;
        this.bounds = bounds;
        this.touched = touched;
        this.gestureDetector = gestureDetector;
    }

    public final boolean onTouch(android.view.View v, android.view.MotionEvent event) {
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
            android.view.View targetView = this.targetView;
            targetView.getLocationOnScreen(this.location);
            this.bounds.set(this.location[0], this.location[1],
                    this.location[0] + targetView.getWidth(),
                    this.location[1] + targetView.getHeight());
            // Raw coordinates and getLocationOnScreen are both in screen space. A view at (100,
            // 200) sized 50 by 40 accepts a down at (120, 230) but not one at (160, 230).
            this.touched[0] = this.bounds.contains((int) event.getRawX(), (int) event.getRawY());
        }
        // Returning false leaves gestures that began outside to the view's own handling.
        if (!this.touched[0]) return false;
        this.gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP
                || event.getActionMasked() == android.view.MotionEvent.ACTION_CANCEL) {
            this.touched[0] = false;
        }
        return true;
    }
}
