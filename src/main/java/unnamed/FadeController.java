package unnamed;

import android.animation.ValueAnimator;

/**
 * The show/hide fade of a RecyclerView fast scroller (its FastScroller animation state): the
 * animator of its alpha and the state it is in (0 hidden, 1 showing, 2 shown, 3 hiding).
 */
public final class FadeController {
    public final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    public int state;
}
