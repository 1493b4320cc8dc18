/*
 * Shows a bottom-sheet help screen whose six FAQ entries open and close like an accordion.
 * showHelpFaq inflates the layout and wires each entry's header to toggleFaqItem. It then hides
 * the entries and posts HelpTutorialRunnable on the main thread after 300 ms. currentExpandedItem
 * is the state shared between clicks, and opening one entry closes the previously opened one.
 * Views are found by building id names at runtime, so the layout must define faq_header_N,
 * faq_content_N and faq_arrow_N for N from 1 to 6.
 */
package com.renroza.liquidglass.widgets.helper;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import unnamed.HelpTutorialRunnable;

public class HelpFaqHandler {
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Index, from 1 to 6, of the open entry, or -1 when none is open.
     */
    private int currentExpandedItem = -1;
    private final Context context;

    public HelpFaqHandler(Context context) {
        this.context = context;
    }

    public void showHelpFaq() {
        bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_help_faq, null);
        bottomSheetDialog.setContentView(view);
        View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(3);
        }
        ViewGroup container = view.findViewById(R.id.faq_container);
        LayoutTransition transition = new LayoutTransition();
        // CHANGING animates the other items moving when one item's content is shown or hidden.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setDuration(300);
        container.setLayoutTransition(transition);
        // Indices 1 to 6 must match the numbered ids in layout_help_faq.
        for (int i = 1; i <= 6; i++) {
            setupFaqItem(view, i);
        }
        applyEntryAnimations(view);
        bottomSheetDialog.show();
    }

    private void setupFaqItem(View rootView, int itemIndex) {
        View header = rootView.findViewById(getResId("faq_header_" + itemIndex));
        View content = rootView.findViewById(getResId("faq_content_" + itemIndex));
        ImageView arrow = rootView.findViewById(getResId("faq_arrow_" + itemIndex));
        // An entry missing any of its three views gets no click handler.
        if (header != null && content != null && arrow != null) {
            header.setOnClickListener(v -> toggleFaqItem(content, itemIndex, rootView, arrow, v));
        }
    }

    private void toggleFaqItem(View content, int index, View rootView, ImageView arrow, View header) {
        // Read before any view is hidden, so tapping the entry that is already open gives false
        // and closes it.
        boolean shouldExpand = content.getVisibility() != View.VISIBLE;
        // Example: with entry 2 open, tapping entry 4 hides entry 2 and turns its arrow back to 0.
        // Entry 4 then opens with its arrow at 180, and currentExpandedItem becomes 4.
        if (currentExpandedItem != -1 && currentExpandedItem != index) {
            View previousContent = rootView.findViewById(getResId("faq_content_" + currentExpandedItem));
            ImageView previousArrow = rootView.findViewById(getResId("faq_arrow_" + currentExpandedItem));
            if (previousContent != null && previousArrow != null) {
                previousContent.setVisibility(View.GONE);
                previousArrow.animate().rotation(0.0f).setDuration(300L).setInterpolator(new AnticipateInterpolator()).start();
            }
        }
        if (shouldExpand) {
            content.setVisibility(View.VISIBLE);
            arrow.animate().rotation(180.0f).setDuration(300L).setInterpolator(new OvershootInterpolator()).start();
            currentExpandedItem = index;
        } else {
            content.setVisibility(View.GONE);
            arrow.animate().rotation(0.0f).setDuration(300L).setInterpolator(new AnticipateInterpolator()).start();
            currentExpandedItem = -1;
        }
    }

    /**
     * getIdentifier resolves the name at runtime and returns 0 when no such id exists.
     */
    private int getResId(String resourceName) {
        return context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
    }

    private void applyEntryAnimations(View rootView) {
        // faq_container must be a LinearLayout here.
        LinearLayout faqContainer = rootView.findViewById(R.id.faq_container);
        if (faqContainer == null) {
            return;
        }
        for (int i = 0; i < faqContainer.getChildCount(); i++) {
            View child = faqContainer.getChildAt(i);
            // Each child starts invisible and 100 px lower, the state the delayed entry animation
            // starts from.
            child.setAlpha(0.0f);
            child.setTranslationY(100.0f);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new HelpTutorialRunnable(faqContainer, 0), 300L);
    }

    /**
     * Children fade in and rise into place one after another, each starting 100 ms after the one
     * before it, so the fourth starts at 300 ms, with a slight overshoot.
     */
    private static void runEntryAnimations(LinearLayout faqContainer) {
        for (int i = 0; i < faqContainer.getChildCount(); i++) {
            View child = faqContainer.getChildAt(i);
            child.animate()
                    .alpha(1.0f)
                    .translationY(0.0f)
                    .setDuration(300L)
                    .setStartDelay(i * 100)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .start();
        }
    }

    /**
     * Public entry to the staggered animation; it animates to full alpha and zero offset from
     * whatever state the children are in.
     */
    public static void animateFaqEntries(LinearLayout faqContainer) {
        runEntryAnimations(faqContainer);
    }
}
