/*
 * A RelativeLayout that lets a ViewDragHelper drag its children and works out where a swipe
 * animation starts and ends. Touch events are passed to the drag helper, and computeScroll drives
 * the helper each frame until it finishes settling. Once intercepting is set, the layout claims
 * every touch. setParams fills in a SwipeParams' start, end and velocity from its size fields, the
 * screen height and two dp offsets computed once at class load.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.onesignal.common.ViewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.WeakHashMap;

public final class SwipeDismissLayout extends RelativeLayout {
    /**
     * Set in the static block to 28dp and 64dp converted to pixels; setParams uses both.
     */
    public static final int collapseOffset;
    public static final int expandOffset;

    public final ViewDragHelper scroller;

    public SourceProvider listener;

    public SwipeParams params;
    public boolean intercepting;

    static {
        new Companion((DefaultConstructorMarker) null);
        collapseOffset = ViewUtils.INSTANCE.dpToPx(28);
        expandOffset = ViewUtils.INSTANCE.dpToPx(64);
    }

    public SwipeDismissLayout(Context context) {
        super(context);
        // Children are not clipped, so a dragged child stays visible outside the layout's bounds.
        this.setClipChildren(false);
        DragCallback callback = new DragCallback(this);
        // A sensitivity of 1.0 keeps the helper's default touch slop.
        ViewDragHelper helper = ViewDragHelper.create(this, 1.0F, callback);
        this.scroller = helper;
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        // Requests another frame while the helper is still settling a released view, and stops
        // once continueSettling returns false.
        if (this.scroller.continueSettling(true)) {
            WeakHashMap cache = ViewCompatCache.cache;
            this.postInvalidateOnAnimation();
        }

    }


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While intercepting is true, every event is taken from the children and never reaches the
        // drag helper.
        if (this.intercepting) {
            return true;
        } else {
            switch (event.getAction()) {
                // Action 0 is ACTION_DOWN and 5 is ACTION_POINTER_DOWN. A new touch clears the
                // source's swiped flag before the helper sees the event.
                case 0:
                case 5:
                    SourceProvider listener = this.listener;

                    if (listener != null) {
                        // The listener must be a SourceHolder, or a ClassCastException is thrown.
                        CardHost controller = ((SourceHolder) listener).source;
                        boolean swiped = false;

                        controller.swiped = swiped;
                    }
                    // falls through to hand the event to the drag helper
                default:
                    ViewDragHelper scroller = this.scroller;
                    scroller.getClass();

                    scroller.processTouchEvent(event);
                    // Returns false so children still receive the events; the helper only observes
                    // them here.
                    return false;
            }
        }
    }

    public final void setListener(final SourceProvider listener) {
        this.listener = listener;
    }

    public final void setParams(final SwipeParams params) {
        this.params = params;
        int combined = params.radius + params.width;
        // The radius and width terms cancel, so endPosition is the screen height plus
        // expandOffset. For example, a 2000 px screen with expandOffset 168 gives 2168.
        params.endPosition = Resources.getSystem().getDisplayMetrics().heightPixels - params.radius - params.width + combined + expandOffset;
        // Sets startPosition to 3000dp in pixels and keeps that value in start for the branch
        // below.
        int start = params.startPosition = ViewUtils.INSTANCE.dpToPx(3000);
        // When fromOffset is 0, the values are mirrored toward the top: end sits radius plus
        // collapseOffset above it, start is negated, and velocity is a third of end. For example,
        // radius 90 and collapseOffset 74 give end −164 and velocity −54, because integer division
        // truncates.
        if (params.fromOffset == 0) {
            int end = params.endPosition = -params.radius - collapseOffset;
            params.startPosition = -start;
            params.velocity = end / 3;
        } else {
            // Otherwise velocity is radius/3 plus twice offsetX, e.g. radius 90 and offsetX 10
            // give 50. Start and end keep the values set above.
            params.velocity = params.radius / 3 + params.offsetX * 2;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Mutable size and animation values. setParams reads width, radius, fromOffset and offsetX,
     * and writes startPosition, endPosition and velocity.
     */
    public static final class SwipeParams {
        public int width;
        public int offsetX;
        public int offsetY;
        public int depth;
        public int radius;
        public int fromOffset;
        public int startPosition;
        public int endPosition;
        public int velocity;
        public boolean dismissed;

        static {
            int unused = 5 << 0;
            new Companion((DefaultConstructorMarker) null);
        }

        public SwipeParams() {
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
}
