/*
 * Lets the user drag a floating overlay window by touch. A press records the raw touch point and
 * the window position. Moves past the system touch slop shift the owner's layout params and push
 * them to the WindowManager, and a release with no drag becomes a click. It acts only while the
 * owner has a root view and is the active dock editor.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DragTouchListener implements View.OnTouchListener {
    public final DockLiveOverlay owner;
    public final int touchSlop;
    public float downRawX;

    public float downRawY;
    public int startX;
    public int startY;
    public boolean moved;

    public DragTouchListener(DockLiveOverlay owner) {
        this.owner = owner;
        this.touchSlop = ViewConfiguration.get(owner.service).getScaledTouchSlop();
    }

    @Override  // android.view.View$OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event unconsumed when the overlay has no root view or another
        // editor is active.
        if (this.owner.rootView == null || DockControls.activeEditor != this.owner) {
            return false;
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                // Stops ancestors from stealing the gesture mid-drag; up and cancel both turn this
                // back off.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // Raw screen coordinates are used because the window itself moves, so
                // view-relative coordinates would shift under the finger.
                this.downRawX = motionEvent.getRawX();
                this.downRawY = motionEvent.getRawY();
                this.startX = this.owner.layoutParams.x;
                this.startY = this.owner.layoutParams.y;
                this.moved = false;
                return true;
            }
            case MotionEvent.ACTION_UP -> {
                view.getParent().requestDisallowInterceptTouchEvent(false);
                if (!this.moved) {
                    view.performClick();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE -> {
                float deltaX = motionEvent.getRawX() - this.downRawX;
                float deltaY = motionEvent.getRawY() - this.downRawY;
                // Once the drag has started it stays started. With a slop of 8, a move of (6, 6)
                // has distance about 8.49 and begins the drag, while (5, 5) at about 7.07 does
                // not.
                if (this.moved || !(Math.hypot(deltaX, deltaY) <= this.touchSlop)) {
                    this.moved = true;
                    this.owner.layoutParams.x = this.startX + Math.round(deltaX);
                    this.owner.layoutParams.y = this.startY + Math.round(deltaY);
                    // Clamping runs before the update, so the params pushed to the window manager
                    // are the clamped ones.
                    this.owner.clampToScreen();
                    try {
                        this.owner.windowManager.updateViewLayout(this.owner.rootView, this.owner.layoutParams);
                        return true;
                    } catch (IllegalArgumentException e) {
                        DockControls.closeDock("requested", false);
                        return true;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL -> {
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            default -> {
                return false;
            }
        }
    }
}
