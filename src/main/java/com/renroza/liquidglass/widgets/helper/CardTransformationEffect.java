/*
 * Gives list items a press effect that shrinks a view to 97% and tilts it by up to 0.75 degrees on
 * each axis toward the touch point, then eases it back on release. addTransformationEffects resets
 * every current child of a RecyclerView and registers an attach listener, so each child attached
 * later gets the same reset and a CardTouchListener. handleItemTouch is the entry point for touch
 * events. The press and release animations are separate ObjectAnimators on the same four
 * properties, so the release reads the view's live values instead of assuming the press animation
 * finished.
 */
package com.renroza.liquidglass.widgets.helper;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.CardTouchListener;

public class CardTransformationEffect {

    private static final float ROTATION_ANGLE = 1.5f;
    private static final float SCALE_FACTOR_NORMAL = 1.0f;
    private static final float SCALE_FACTOR_SMALL = 0.97f;
    private static final long ANIMATION_DURATION = 300;

    /**
     * Animates rootView, not itemView, and always returns false, so the event is not consumed and
     * other touch handling on the view still runs.
     */
    public static boolean handleItemTouch(View itemView, View rootView, MotionEvent event) {
        return animateTouch(itemView, rootView, event);
    }

    public static void prepareAttachedItem(View itemView) {
        setupItemAnimations(itemView);
    }

    /**
     * Each call adds another attach listener, and the detach callback does nothing, so a recycled
     * view is reset and given a new touch listener every time it re-attaches.
     */
    public static void addTransformationEffects(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                setupItemAnimations(child);
            }
        }

        RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                prepareAttachedItem(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    private static void setupItemAnimations(View itemView) {
        itemView.setScaleX(SCALE_FACTOR_NORMAL);
        itemView.setScaleY(SCALE_FACTOR_NORMAL);
        itemView.setRotationX(0.0f);
        itemView.setRotationY(0.0f);

        itemView.setOnTouchListener(new CardTouchListener(0, itemView));
    }

    private static boolean animateTouch(View baseView, View contentView, MotionEvent event) {
        // Only DOWN, UP and CANCEL are handled; MOVE and other actions leave the view as it is, so
        // sliding the finger does not re-aim the tilt.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float width = contentView.getWidth();
                final float height = contentView.getHeight();
                final float x = event.getX();
                final float y = event.getY();

                PropertyValuesHolder scaleXDown = PropertyValuesHolder.ofFloat(View.SCALE_X, SCALE_FACTOR_NORMAL, SCALE_FACTOR_SMALL);
                PropertyValuesHolder scaleYDown = PropertyValuesHolder.ofFloat(View.SCALE_Y, SCALE_FACTOR_NORMAL, SCALE_FACTOR_SMALL);
                // The tilt is proportional to the touch offset from the centre: on a 200 px tall
                // view, a touch at y = 0 gives (0.5 - 0) * -1 * 1.5 = -0.75 degrees, y = 100 gives
                // 0, and y = 200 gives +0.75.
                PropertyValuesHolder rotXDown = PropertyValuesHolder.ofFloat(View.ROTATION_X, 0f, ((0.5f - y / height) * -1 * ROTATION_ANGLE));
                // Same mapping horizontally without the sign flip: on a 300 px wide view, x = 0
                // gives +0.75 degrees and x = 300 gives -0.75.
                PropertyValuesHolder rotYDown = PropertyValuesHolder.ofFloat(View.ROTATION_Y, 0f, ((0.5f - x / width) * ROTATION_ANGLE));
                ObjectAnimator animatorDown = ObjectAnimator.ofPropertyValuesHolder(contentView, scaleXDown, scaleYDown, rotXDown, rotYDown);
                animatorDown.setDuration(ANIMATION_DURATION);
                animatorDown.setInterpolator(new DecelerateInterpolator());
                animatorDown.start();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release animates contentView back from its own current scale and
                // rotation.
                PropertyValuesHolder scaleXUp = PropertyValuesHolder.ofFloat(View.SCALE_X, contentView.getScaleX(), SCALE_FACTOR_NORMAL);
                PropertyValuesHolder scaleYUp = PropertyValuesHolder.ofFloat(View.SCALE_Y, contentView.getScaleY(), SCALE_FACTOR_NORMAL);
                PropertyValuesHolder rotXUp = PropertyValuesHolder.ofFloat(View.ROTATION_X, contentView.getRotationX(), 0f);
                PropertyValuesHolder rotYUp = PropertyValuesHolder.ofFloat(View.ROTATION_Y, contentView.getRotationY(), 0f);
                ObjectAnimator animatorUp = ObjectAnimator.ofPropertyValuesHolder(contentView, scaleXUp, scaleYUp, rotXUp, rotYUp);
                animatorUp.setDuration(ANIMATION_DURATION);
                animatorUp.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorUp.start();
                break;
        }
        return false;
    }
}
