/*
 * Static helpers for view animation: press scaling, an endless pulse, staggered entry, a growing
 * ripple and layout transitions. Staggered entry works in two steps. applyStaggeredEntryAnimation
 * puts each view into a hidden, lowered and shrunken start state and posts StaggerRunnable on the
 * main looper after the initial delay. runStaggeredEntry animates views back to rest, with start
 * delays that grow by index. Public wrappers forward to the private bodies that do the work.
 */
package com.renroza.liquidglass.widgets.helper;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.List;

import unnamed.RippleEndAction;
import unnamed.StaggerRunnable;
import unnamed.TouchListener;

public class AnimationUtils {

    /**
     * There is no null check on this path, so rippleView must be non-null.
     */
    public static void resetRippleState(View rippleView) {
        resetRippleViewState(rippleView);
    }

    public static void addTouchEffect(View targetView) {
        if (targetView == null) return;
        
        targetView.setOnTouchListener(new TouchListener(0));
    }

    /**
     * The two animators run forever and reverse each cycle; they aren't returned, so callers can't
     * stop them through this method. AnticipateOvershoot with tension 1 dips a little past
     * minScale and maxScale at each end.
     */
    public static void applyPulseAnimation(View targetView, long durationMs, float minScale, float maxScale) {
        if (targetView == null) return;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", minScale, maxScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", minScale, maxScale);
        
        
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleX.setDuration(durationMs);
        scaleX.setInterpolator(new AnticipateOvershootInterpolator(1.0f));

        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setDuration(durationMs);
        scaleY.setInterpolator(new AnticipateOvershootInterpolator(1.0f)); 

        scaleX.start();
        scaleY.start();
    }

    /**
     * Null entries are skipped here and again when animating; views should be in display order,
     * since the start delay comes from the list index.
     */
    public static void applyStaggeredEntryAnimation(List<View> views, long staggerDelay, long initialDelay) {
        for (View view : views) {
            if (view != null) {
                view.setAlpha(0f);
                view.setTranslationY(100f);
                view.setScaleX(0.85f);
                view.setScaleY(0.85f);
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new StaggerRunnable(views, staggerDelay, 0), initialDelay);
    }

    /**
     * Always returns false, so the touch isn't consumed and the view's own click handling still
     * runs.
     */
    public static boolean handleTouchEffect(View view, MotionEvent event) {
        return touchFeedback(view, event);
    }

    public static void startStaggeredEntry(List views, long staggerDelayMs) {
        runStaggeredEntry(views, staggerDelayMs);
    }

    /**
     * Starts at 0.8 alpha and zero scale, then grows to twice the size while fading out over 700
     * ms; RippleEndAction runs when it ends.
     */
    public static void createRippleEffect(View rippleView) {
        if (rippleView == null) return;

        rippleView.setAlpha(0.8f); 
        rippleView.setScaleX(0.0f);
        rippleView.setScaleY(0.0f);
        rippleView.setVisibility(View.VISIBLE);

        rippleView.animate()

                .alpha(0.0f)
                .scaleX(2.0f)
                .scaleY(2.0f)
                .setDuration(700)
                .withEndAction(new RippleEndAction(0, rippleView))
                .start();
    }

    public static void enableLayoutTransitions(ViewGroup container) {
        if (container == null) return;

        LayoutTransition transition = new LayoutTransition();

        transition.enableTransitionType(LayoutTransition.CHANGING | 4); 
        
       
        transition.setDuration(300); 
        
        container.setLayoutTransition(transition);
    }

    
    /**
     * A press shrinks the view to 95% in 100 ms, and a release or cancel restores it in 200 ms;
     * other actions such as MOVE are ignored. A new animate() on the same properties replaces the
     * running one, so quick taps don't stack.
     */
    private static boolean touchFeedback(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
    
                view.animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(100)
                        .start();
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
    
                view.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(200)

                        .start();
                break;
        }
        return false;
    }
    
  
    /**
     * Each view waits i * staggerDelayMs before it starts, so an 80 ms stagger gives 0, 80 and 160
     * ms. The index still counts null entries, so a null leaves a gap in the timing.
     */
    private static void runStaggeredEntry(List<View> views, long staggerDelayMs) {
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view == null) continue;
            
            view.animate()
                .alpha(1.0f)
                .translationY(0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300) 
                .setStartDelay(i * staggerDelayMs) 
                .setInterpolator(new OvershootInterpolator(1.2f))

                .start();
        }
    }
    
 
    /**
     * Puts the view back into the start state that createRippleEffect uses, but invisible, ready
     * for the next ripple.
     */
    private static void resetRippleViewState(View rippleView) {
        rippleView.setVisibility(View.INVISIBLE); 
        rippleView.setScaleX(0.0f);
        rippleView.setScaleY(0.0f);
        rippleView.setAlpha(0.8f); 
    }
}
