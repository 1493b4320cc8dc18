/*
 * Turns raw touch events on a PhotoView into drags and flings of its image matrix. onTouchEvent
 * follows one active pointer and starts a drag once movement passes the touch slop. While
 * dragging, it moves the PhotoMatrixController's transform matrix on each move, unless this
 * handler's ScaleGestureDetector reports a scale in progress. When the finger lifts fast enough,
 * it builds a FlingRunnable, sets its OverScroller to the range the image can scroll, and posts it
 * to the view. Drag state and the VelocityTracker stay in fields between events, and the active
 * pointer index is worked out again at the end of every call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.chrisbanes.photoview.PhotoView;

public final class TouchGestureHandler {
    /**
     * In pixels per second, scaled to the screen density. It is compared with the tracker's
     * velocity when the finger lifts.
     */
    public final float minFlingVelocity;
    public final ScaleGestureDetector scaleDetector;
    /**
     * The distance, scaled to the screen density, that a pointer must travel from downX and downY
     * before a move counts as a drag.
     */
    public final float touchSlop;
    /**
     * Its target is cast to PhotoMatrixController whenever a drag or fling needs the matrix.
     */
    public final ChipStateHolder listener;
    /**
     * Obtained on ACTION_DOWN, and recycled and set to null on ACTION_UP or ACTION_CANCEL. Null
     * means no gesture is being tracked.
     */
    public VelocityTracker velocityTracker;
    public boolean isDragging;
    /**
     * The last position used for drag deltas. It is updated on every drag move, so each delta is
     * the step since the previous event, not since the press.
     */
    public float downX;
    public float downY;
    /**
     * -1 means no pointer is active. In that case the index is looked up as if for pointer id 0.
     */
    public int activePointerId = -1;
    /**
     * Worked out at the end of each call, so every event reads the index left by the previous
     * event.
     */
    public int activePointerIndex = 0;

    public TouchGestureHandler(Context context, ChipStateHolder holder) {
        ViewConfiguration config = ViewConfiguration.get(context);
        this.minFlingVelocity = (float) config.getScaledMinimumFlingVelocity();
        this.touchSlop = (float) config.getScaledTouchSlop();
        this.listener = holder;
        // The scale listener gets this handler, and moves check the detector's isInProgress before
        // panning.
        ScaleGestureHandler gestureHandler = new ScaleGestureHandler(this);
        this.scaleDetector = new ScaleGestureDetector(context, gestureHandler);
    }

    public final void onTouchEvent(MotionEvent event) {
        // The low byte holds the action; a secondary pointer going up is ACTION_POINTER_UP.
        // Other actions only refresh the pointer index at the end.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = event.getPointerId(0);
                VelocityTracker tracker = VelocityTracker.obtain();
                this.velocityTracker = tracker;
                if (tracker != null) {
                    tracker.addMovement(event);
                }
                // findPointerIndex returns -1 when the id is not in the event, and getX with a bad
                // index throws. In that case the primary pointer's coordinate is used instead.
                try {
                    this.downX = event.getX(this.activePointerIndex);
                } catch (Exception e) {
                    this.downX = event.getX();
                }
                try {
                    this.downY = event.getY(this.activePointerIndex);
                } catch (Exception e) {
                    this.downY = event.getY();
                }
                this.isDragging = false;
                break;
            case MotionEvent.ACTION_UP:
                this.activePointerId = -1;
                // A fling is considered only if the pointer actually dragged. A plain tap just
                // recycles the tracker.
                if (this.isDragging && this.velocityTracker != null) {
                    try {
                        this.downX = event.getX(this.activePointerIndex);
                    } catch (Exception e) {
                        this.downX = event.getX();
                    }
                    try {
                        this.downY = event.getY(this.activePointerIndex);
                    } catch (Exception e) {
                        this.downY = event.getY();
                    }
                    this.velocityTracker.addMovement(event);
                    // The argument 1000 makes the velocities come out in pixels per second.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float vx = this.velocityTracker.getXVelocity();
                    float vy = this.velocityTracker.getYVelocity();
                    // The larger axis decides. With a minimum of 150, vx = -40 and vy = 200 is a
                    // fling, but vx = 100 and vy = -120 is not.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= this.minFlingVelocity) {
                        PhotoMatrixController controller = (PhotoMatrixController) this.listener.target;
                        PhotoView photo = controller.photoView;
                        FlingRunnable fling = new FlingRunnable(controller, photo.getContext());
                        controller.flingTask = fling;
                        // The content area inside the padding, which the image is measured
                        // against.
                        int w = photo.getWidth() - photo.getPaddingLeft() - photo.getPaddingRight();
                        int h = photo.getHeight() - photo.getPaddingTop() - photo.getPaddingBottom();
                        // Negated because the scroller position is the negative of the image's
                        // offset: a finger moving right shows more of the left side.
                        int vxInt = (int) (-vx);
                        int vyInt = (int) (-vy);
                        controller.checkMatrixBounds();
                        Matrix matrix = controller.getDrawMatrix();
                        RectF displayRect = controller.displayRect;
                        Drawable drawable = photo.getDrawable();
                        if (drawable != null) {
                            // Maps the drawable's own bounds through the current draw matrix to
                            // get where the image sits on screen.
                            displayRect.set(0.0F, 0.0F, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
                            matrix.mapRect(displayRect);
                        } else {
                            displayRect = null;
                        }
                        RectF rect = displayRect;
                        if (rect != null) {
                            // Example: w = 1000, rect.left = -200 and rect width 1500 give a start
                            // of 200 and a range of 0 to 500. An image no wider than w collapses
                            // the range to the start, so that axis cannot move.
                            int left = Math.round(-rect.left);
                            int right;
                            int minX;
                            if ((float) w < rect.width()) {
                                right = Math.round(rect.width() - (float) w);
                                minX = 0;
                            } else {
                                right = left;
                                minX = left;
                            }
                            int top = Math.round(-rect.top);
                            int bottom;
                            int minY;
                            if ((float) h < rect.height()) {
                                bottom = Math.round(rect.height() - (float) h);
                                minY = 0;
                            } else {
                                bottom = top;
                                minY = top;
                            }
                            fling.lastX = left;
                            fling.lastY = top;
                            // The scroller is only started if at least one axis has room. The
                            // runnable is posted either way.
                            if (left != right || top != bottom) {
                                fling.overScroller.fling(left, top, vxInt, vyInt, minX, right, minY, bottom, 0, 0);
                            }
                        }
                        photo.post(controller.flingTask);
                    }
                }
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x;
                try {
                    x = event.getX(this.activePointerIndex);
                } catch (Exception e) {
                    x = event.getX();
                }
                float y;
                try {
                    y = event.getY(this.activePointerIndex);
                } catch (Exception e) {
                    y = event.getY();
                }
                float dx = x - this.downX;
                float dy = y - this.downY;
                if (!this.isDragging) {
                    // Example: with a slop of 8, dx = 6 and dy = 6 give a distance of about 8.49,
                    // so the drag starts. Once it is true it stays true until the next
                    // ACTION_DOWN.
                    this.isDragging = Math.sqrt((double) (dx * dx + dy * dy)) >= (double) this.touchSlop;
                }
                if (this.isDragging) {
                    PhotoMatrixController controller = (PhotoMatrixController) this.listener.target;
                    TouchGestureHandler handler = controller.gestureHandler;
                    // Panning is skipped while a scale is in progress. The position is still
                    // updated below, so the next pan does not jump.
                    if (!handler.scaleDetector.isInProgress()) {
                        Matrix matrix = controller.transformMatrix;
                        matrix.postTranslate(dx, dy);
                        controller.applyMatrix();
                        PhotoView photo = controller.photoView;
                        ViewParent parent = photo.getParent();
                        if (controller.allowParentIntercept && !handler.scaleDetector.isInProgress() && !controller.blockParentIntercept) {
                            // Let the parent intercept only when the drag pushes against a scroll edge.
                            edgeCheck:
                            {
                                int scrollEdge = controller.horizontalScrollEdge;
                                // The parent may take over when horizontalScrollEdge is 2, or is 0
                                // with dx >= 1, or is 1 with dx <= -1. It may also take over when
                                // verticalScrollEdge is 0 with dy >= 1, or is 1 with dy <= -1. In
                                // any other case nothing is requested.
                                if (scrollEdge != 2 && (scrollEdge != 0 || !(dx >= 1.0F)) && (scrollEdge != 1 || !(dx <= -1.0F))) {
                                    int scrollEdge2 = controller.verticalScrollEdge;
                                    if ((scrollEdge2 != 0 || !(dy >= 1.0F)) && (scrollEdge2 != 1 || !(dy <= -1.0F))) {
                                        break edgeCheck;
                                    }
                                }
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        } else if (parent != null) {
                            // Reached when the controller does not allow the parent to intercept,
                            // or blocks it, or a scale is running. The parent is then kept from
                            // stealing the gesture.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    this.downX = x;
                    this.downY = y;
                    if (this.velocityTracker != null) {
                        this.velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Like ACTION_UP, but no fling is attempted.
                this.activePointerId = -1;
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Extracts the index of the pointer that was lifted from the action bits.
                int idx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(idx) == this.activePointerId) {
                    // When the active pointer lifts, tracking moves to another pointer: index 1 if
                    // index 0 lifted, otherwise index 0. Its position becomes the new start point,
                    // so the drag does not jump.
                    int newIdx = idx == 0 ? 1 : 0;
                    this.activePointerId = event.getPointerId(newIdx);
                    this.downX = event.getX(newIdx);
                    this.downY = event.getY(newIdx);
                }
                break;
        }
        int pId = this.activePointerId;
        // Falls back to pointer id 0 when none is active. findPointerIndex may still return -1,
        // which the try/catch reads above handle.
        this.activePointerIndex = event.findPointerIndex(pId != -1 ? pId : 0);
    }
}
