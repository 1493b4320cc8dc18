/*
 * Extends DefaultItemAnimator so added items fade in, grow from 0.85 scale and rise from 300 px
 * lower over 500 ms. It drives these with its own ObjectAnimators, kept in a map by holder, while
 * other animations stay with the parent class. endAnimation, endAnimations and isRunning combine
 * that map with the parent's state. A change that keeps the same holder raises its elevation by 12
 * and then lowers it again.
 */
package com.renroza.liquidglass.widgets.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MaterialYouItemAnimator extends DefaultItemAnimator {

    private static final float SCALE_INITIAL = 0.85f;
    private static final float TRANSLATION_Y_IN = 300f;
    private static final long ANIMATION_DURATION = 500;

    // Running add animators by holder, so that endAnimation, endAnimations and isRunning see them.
    private final Map<RecyclerView.ViewHolder, Animator> addAnimators = new HashMap<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // An add still running on this holder ends first, so one animator at a time moves the view.
        endAnimation(holder);
        // Applies the same start values that the four property holders below use; the shared
        // constants keep the two in step.
        resetForAnimation(holder);

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, SCALE_INITIAL, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, SCALE_INITIAL, 1f);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, TRANSLATION_Y_IN, 0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                holder.itemView, alpha, scaleX, scaleY, translationY);

        animator.setDuration(ANIMATION_DURATION);
        // Tension 1.2 carries the values briefly past their targets before they settle.
        animator.setInterpolator(new OvershootInterpolator(1.2f));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Returning true obliges a later dispatchAddFinished. endAnimation and
                // endAnimations call end(), which sets the end values and comes here at once.
                addAnimators.remove(holder, animation);
                dispatchAddFinished(holder);
                // remove(holder, animation) only drops the entry while it still points at this
                // animator, so an older animator that ends late cannot erase a newer one. After
                // the removal, isRunning no longer counts this animator.
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        });

        // Stored before start, so isRunning reports it as soon as it begins.
        addAnimators.put(holder, animator);
        animator.start();
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        Animator animator = addAnimators.get(item);
        if (animator != null) {
            animator.end();
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        // Iterates a copy, because each end() removes its own entry through the listener while the
        // loop runs.
        for (Animator animator : new ArrayList<>(addAnimators.values())) {
            animator.end();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !addAnimators.isEmpty() || super.isRunning();
    }

    private void resetForAnimation(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0f);
        holder.itemView.setScaleX(SCALE_INITIAL);
        holder.itemView.setScaleY(SCALE_INITIAL);
        holder.itemView.setTranslationY(TRANSLATION_Y_IN);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
        // Only an in-place change is animated here; a change between two different holders goes to
        // the parent.
        if (oldHolder == newHolder) {
            View view = newHolder.itemView;
            float startElevation = view.getElevation();
            float maxElevation = 4f * 3f;

            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "elevation", startElevation, startElevation + maxElevation);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Drops by the same 12 from the elevation reached, which returns the view to
                    // its start value unless something else changed it meanwhile.
                    float currentElevation = newHolder.itemView.getElevation();
                    ObjectAnimator reverse = ObjectAnimator.ofFloat(newHolder.itemView, "elevation",
                            currentElevation, currentElevation - maxElevation);
                    reverse.setDuration(300);
                    reverse.start();

                    // The change is reported finished when the rise ends; the 300 ms drop is not
                    // counted by isRunning.
                    dispatchChangeFinished(newHolder, false);
                }
            });
            animator.start();
            return true;
        }
        return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
    }
}
