/*
 * Drives press-like effects on a RecyclerView's visible children from its scroll events. A drag
 * shrinks every child to 0.97 and raises it slightly, staggered by child index. Reaching idle
 * restores the children and highlights the one whose vertical centre is nearest the list's centre.
 * Scrolls that arrive while no drag is in progress schedule the same highlight, which runs only
 * after 150 ms without a further scroll. The last highlighted adapter position is remembered so
 * the previous item can be reset when the highlight moves.
 */
package com.renroza.liquidglass.widgets.helper;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public class MaterialYouScrollController extends RecyclerView.OnScrollListener {
    private static final int ANIMATION_DURATION = 400;
    /**
     * The quiet time after the latest onScrolled before a delayed highlight may run.
     */
    private static final long SCROLL_TIMEOUT = 150;

    private final Interpolator interpolator = new DecelerateInterpolator();
    private int lastSelectedPosition = -1;
    /**
     * Stays true from a drag until idle, so scrolling that goes on after the finger lifts posts no
     * delayed checks.
     */
    private boolean isScrolling = false;
    private long lastScrollTime = 0;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        lastScrollTime = System.currentTimeMillis();

        if (!isScrolling) {
            // Each event posts its own check; a check posted before a later event finds a newer
            // lastScrollTime and does nothing.
            recyclerView.postDelayed(() -> scrollHighlightIfIdle(recyclerView),
                    SCROLL_TIMEOUT);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            isScrolling = true;
            applyScrollingEffect(recyclerView, true);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            isScrolling = false;
            // The reset goes first: the later animate() call on a view wins, so the centre item
            // keeps its highlight.
            applyScrollingEffect(recyclerView, false);
            highlightCenterItem(recyclerView);
        }
    }

    /** The delayed idle check of onScrolled, for runnables posted outside this class (TaskRunner). */
    public static void invokeScrollHighlight(MaterialYouScrollController controller, RecyclerView recyclerView) {
        controller.scrollHighlightIfIdle(recyclerView);
    }

    private void scrollHighlightIfIdle(RecyclerView recyclerView) {
        if (System.currentTimeMillis() - lastScrollTime > SCROLL_TIMEOUT) {
            highlightCenterItem(recyclerView);
        }
    }

    private void applyScrollingEffect(RecyclerView recyclerView, boolean scrolling) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                if (scrolling) {
                    // animate() returns the same ViewPropertyAnimator for a view, so the second
                    // chain's delay, duration and interpolator apply to both chains, which set
                    // matching values. The delay grows by 20 ms per child, so the fifth child
                    // starts 80 ms after the first.
                    child.animate()
                            .scaleX(0.97f)
                            .scaleY(0.97f)
                            .setStartDelay(i * 20)
                            .setDuration(150)
                            .setInterpolator(interpolator);

                    child.animate()
                            .translationZ(2f)
                            .setStartDelay(i * 20)
                            .setDuration(150)
                            .setInterpolator(interpolator);
                } else {
                    // The delay goes back to 0 because a ViewPropertyAnimator keeps the start
                    // delay from earlier calls.
                    child.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setStartDelay(0)
                            .setDuration(200)
                            .setInterpolator(new AccelerateDecelerateInterpolator());

                    child.animate()
                            .translationZ(0f)
                            .setStartDelay(0)
                            .setDuration(200)
                            .setInterpolator(new AccelerateDecelerateInterpolator());
                }
            }
        }
    }

    private void highlightCenterItem(RecyclerView recyclerView) {
        // Child top and bottom are in the list's own coordinates, so half its height is the centre
        // line. Example: with height 1000, children spanning 300 to 600 and 600 to 900 have
        // centres 450 and 750, so the first wins with a distance of 50.
        int center = recyclerView.getHeight() / 2;
        int minDiff = Integer.MAX_VALUE;
        View bestView = null;
        int bestPosition = -1;

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                int childCenter = (child.getTop() + child.getBottom()) / 2;
                int diff = Math.abs(center - childCenter);
                // The strict comparison keeps the first child on a tie.
                if (diff < minDiff) {
                    minDiff = diff;
                    bestView = child;
                    // Can be NO_POSITION (-1) for a child with no adapter position; then nothing
                    // is highlighted below, though the previous item is still reset.
                    bestPosition = recyclerView.getChildAdapterPosition(child);
                }
            }
        }

        // Resets only when the highlight moves; highlighting the same position again just reruns
        // its animation.
        if (lastSelectedPosition != -1 && lastSelectedPosition != bestPosition) {
            resetHighlight(recyclerView, lastSelectedPosition);
        }

        if (bestPosition != -1 && bestView != null) {
            applyHighlight(bestView);
            lastSelectedPosition = bestPosition;
        }
    }

    private void applyHighlight(View view) {
        if (view instanceof MaterialCardView) {
            MaterialCardView card = (MaterialCardView) view;

            // The tag stores the elevation from before the first highlight, and this class never
            // overwrites it while it is set.
            if (card.getTag() == null) {
                card.setTag(card.getElevation());
            }

            card.animate()
                    .scaleX(1.03f)
                    .scaleY(1.03f)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(interpolator);

            card.animate()
                    .translationZ(4f * 3)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(interpolator);

            // Two density-independent pixels: at density 3 the stroke is 6 px wide.
            card.setStrokeWidth((int)(2 * card.getResources().getDisplayMetrics().density));
            try {
                card.setStrokeColor(view.getContext().getColor(android.R.color.transparent));
            } catch (Exception e) {
                card.setStrokeColor(Color.parseColor("#2196F3"));
            }
        } else {
            view.animate()
                    .scaleX(1.03f)
                    .scaleY(1.03f)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(interpolator);

            view.animate()
                    .translationZ(4f * 3)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(interpolator);
        }
    }

    private void resetHighlight(RecyclerView recyclerView, int position) {
        // Returns null when that position has no attached view holder, for example after it
        // scrolls out of the list; then nothing is reset.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);

        if (holder != null && holder.itemView != null) {
            View view = holder.itemView;

            if (view instanceof MaterialCardView) {
                MaterialCardView card = (MaterialCardView) view;

                card.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(ANIMATION_DURATION)
                        .setInterpolator(interpolator);

                if (card.getTag() != null) {
                    float originalElevation = (float) card.getTag();
                    card.animate()
                            .translationZ(0f)
                            .setDuration(ANIMATION_DURATION)
                            .setInterpolator(interpolator);
                } else {
                    card.animate()
                            .translationZ(0f)
                            .setDuration(ANIMATION_DURATION)
                            .setInterpolator(interpolator);
                }

                // Removes the stroke that applyHighlight added.
                card.setStrokeWidth(0);
            } else {
                view.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(ANIMATION_DURATION)
                        .setInterpolator(interpolator);

                view.animate()
                        .translationZ(0f)
                        .setDuration(ANIMATION_DURATION)
                        .setInterpolator(interpolator);
            }
        }
    }
}
