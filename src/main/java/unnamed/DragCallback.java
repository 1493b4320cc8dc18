package unnamed;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * The drag rules of a SwipeDismissLayout (OneSignal's draggable in-app message layout): any child
 * can be dragged, only vertically (its left stays at offsetY, the layout's fixed x) and not past
 * its resting place (offsetX) against the drag direction (fromOffset 0 drags up, 1 down). Passing
 * velocity marks the card as being dragged. A release beyond depth, or a fling faster than
 * startPosition, sends the card off screen (endPosition) and the card is told it was swiped away;
 * any other release brings it back. Once dismissing, the card is not brought back.
 */
public final class DragCallback extends ViewDragHelper.Callback {
    public final SwipeDismissLayout layout;
    public int lastTop;

    public DragCallback(SwipeDismissLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return true;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        SwipeDismissLayout.SwipeParams params = layout.params;
        if (params.dismissed) {
            return params.offsetX;
        }
        lastTop = top;
        if (params.fromOffset == 1) {
            if (top >= params.velocity) {
                cardOf(true);
            }
            if (top < params.offsetX) {
                return params.offsetX;
            }
        } else {
            if (top <= params.velocity) {
                cardOf(true);
            }
            if (top > params.offsetX) {
                return params.offsetX;
            }
        }
        return top;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        return layout.params.offsetY;
    }

    @Override
    public void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {
        SwipeDismissLayout.SwipeParams params = layout.params;
        int settleTop = params.offsetX;
        if (!layout.intercepting) {
            boolean away = params.fromOffset == 1
                    ? lastTop > params.depth || yVelocity > params.startPosition
                    : lastTop < params.depth || yVelocity < params.startPosition;
            if (away) {
                settleTop = params.endPosition;
                layout.intercepting = true;
                CardHost card = cardOf(false);
                if (card != null) {
                    card.onSwipedAway();
                }
            }
        }
        if (layout.scroller.settleCapturedViewAt(params.offsetY, settleTop)) {
            layout.postInvalidateOnAnimation();
        }
    }

    /** The card the layout shows, marked as dragged or not; null without a listener. */
    private CardHost cardOf(boolean dragging) {
        SourceProvider listener = layout.listener;
        if (listener == null) {
            return null;
        }
        CardHost card = ((SourceHolder) listener).source;
        if (dragging) {
            card.swiped = true;
        }
        return card;
    }
}
