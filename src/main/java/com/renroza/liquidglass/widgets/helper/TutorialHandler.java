/*
 * Shows a bottom-sheet tutorial of five collapsible items that act as an accordion. showTutorial
 * inflates the layout, forces the sheet expanded, wires each item by looking up its views by name,
 * and then fades the items in. Clicking a header calls toggleItemState, which collapses the item
 * recorded in currentExpandedItem before opening another. Clicking an item's image opens the URL
 * in the matching youtubeUrls slot, which setYoutubeUrls can replace before showTutorial.
 */
package com.renroza.liquidglass.widgets.helper;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import unnamed.StringFormatter;

public class TutorialHandler {

    private final Context context;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * 1-based position of the open item, or -1 when every item is collapsed.
     */
    private int currentExpandedItem = -1;

    /**
     * Slot i holds the video for tutorial item i + 1.
     */
    private final String[] youtubeUrls = {
            "https://youtube.com/shorts/VIDEO_ID_1",
            "https://youtube.com/shorts/VIDEO_ID_2",
            "https://youtube.com/shorts/VIDEO_ID_3",
            "https://youtube.com/shorts/VIDEO_ID_4",
            "https://youtube.com/shorts/VIDEO_ID_5"
    };

    public TutorialHandler(Context context) {
        this.context = context;
    }

    public void setYoutubeUrls(String[] urls) {
        // Copies into the existing five slots from index 0, so two URLs replace slots 0 and 1 and
        // leave slots 2 to 4. A null array, or one with more than five URLs, changes nothing.
        if (urls != null && urls.length <= youtubeUrls.length) {
            System.arraycopy(urls, 0, youtubeUrls, 0, urls.length);
        }
    }

    public void showTutorial() {
        bottomSheetDialog = new BottomSheetDialog(context);
        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.layout_tutorial, null);
        bottomSheetDialog.setContentView(bottomSheetView);

        // Looks up the sheet container by the Material design_bottom_sheet ID so the sheet opens
        // fully expanded rather than at its peek height.
        View designBottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (designBottomSheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(designBottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        ViewGroup container = bottomSheetView.findViewById(R.id.tutorial_container);

        // It will animate other children when visibility is changed
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        // 300 ms matches the arrow rotation and the entry animation durations used below.
        transition.setDuration(300);
        container.setLayoutTransition(transition);

        // Positions 1 to 5 must match the numeric suffixes of the view IDs in layout_tutorial, and
        // map onto youtubeUrls slots 0 to 4.
        setupTutorialItem(bottomSheetView, 1, R.drawable.shape_change);
        setupTutorialItem(bottomSheetView, 2, R.drawable.photo_change);
        setupTutorialItem(bottomSheetView, 3, R.drawable.def_mus);
        setupTutorialItem(bottomSheetView, 4, R.drawable.hour_format);
        setupTutorialItem(bottomSheetView, 5, R.drawable.cel_to_fer);

        applyEntryAnimations(bottomSheetView);
        bottomSheetDialog.show();
    }

    private void setupTutorialItem(View root, int position, int gifRes) {
        // View IDs are resolved by name at runtime from a prefix and the position, the same naming
        // toggleItemState uses with tutorial_content_ and tutorial_arrow_.
        View headerView = root.findViewById(getResId(StringFormatter.concat("tutorial_header_", position)));
        View contentView = root.findViewById(getResId(StringFormatter.concat("tutorial_content_", position)));
        ImageView arrowView = root.findViewById(getResId(StringFormatter.concat("tutorial_arrow_", position)));
        ImageView gifView = root.findViewById(getResId(StringFormatter.concat("tutorial_gif_", position)));

        // An item missing its header, content or arrow is left unwired; the image view is
        // optional.
        if (headerView == null || contentView == null || arrowView == null) return;

        if (gifView != null) {
            gifView.setImageResource(gifRes);
            // Converts the 1-based position to a 0-based URL slot, so position 1 opens
            // youtubeUrls[0].
            int index = position - 1;
            if (index >= 0 && index < youtubeUrls.length) {
                gifView.setOnClickListener(v -> openVideoLink(index));
            }
        }

        headerView.setOnClickListener(v -> toggleItemState(contentView, position, root, arrowView));
    }

    private void toggleItemState(View contentView, int position, View root, ImageView arrowView) {
        // Any state other than VISIBLE, including GONE and INVISIBLE, counts as collapsed, so the
        // click expands the item.
        boolean isExpanding = contentView.getVisibility() != View.VISIBLE;

        // Collapses the previously open item first, keeping at most one item open. This is skipped
        // when the clicked item is the open one, so the else branch below can close it.
        if (currentExpandedItem != -1 && currentExpandedItem != position) {
            View prevContent = root.findViewById(getResId("tutorial_content_" + currentExpandedItem));
            ImageView prevArrow = root.findViewById(getResId("tutorial_arrow_" + currentExpandedItem));
            if (prevContent != null && prevArrow != null) {
                prevContent.setVisibility(View.GONE);
                prevArrow.animate().rotation(0).setDuration(300).setInterpolator(new AnticipateInterpolator()).start();
            }
        }

        if (isExpanding) {
            contentView.setVisibility(View.VISIBLE);
            arrowView.animate().rotation(180).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
            // Recorded so that a later click on another header knows which item to collapse.
            currentExpandedItem = position;
        } else {
            contentView.setVisibility(View.GONE);
            arrowView.animate().rotation(0).setDuration(300).setInterpolator(new AnticipateInterpolator()).start();
            currentExpandedItem = -1;
        }
    }

    private void applyEntryAnimations(View bottomSheetView) {
        LinearLayout container = bottomSheetView.findViewById(R.id.tutorial_container);
        if (container == null) return;

        // Children start fully transparent and 100 pixels lower, so that animateEntries can slide
        // them up into place.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setAlpha(0f);
            child.setTranslationY(100f);
        }

        // Starts the entry animation on the main thread 300 ms after showTutorial builds the
        // sheet.
        new Handler(Looper.getMainLooper()).postDelayed(() -> animateEntries(container), 300);
    }

    /**
     * Brings each child back to full opacity and its resting position, staggering the starts by
     * 100 ms per index; the third child (index 2) waits 200 ms. The 1.2 overshoot makes each child
     * pass its target slightly before settling.
     */
    public static void animateEntries(LinearLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(300)
                    .setStartDelay(i * 100)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .start();
        }
    }

    /**
     * Resolves an ID name within this app's package at runtime; getIdentifier returns 0 when no
     * resource has that name.
     */
    private int getResId(String idString) {
        Resources res = context.getResources();
        return res.getIdentifier(idString, "id", context.getPackageName());
    }

    /**
     * position is the 0-based youtubeUrls slot, not the 1-based tutorial item number.
     */
    public void openVideoLink(int position) {
        openYouTubeLink(youtubeUrls[position]);
    }

    private void openYouTubeLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The first attempt is limited to the YouTube app. If starting it throws, the package is
        // cleared and the link goes to any app that can view it; a failure on that second try
        // reaches the caller.
        intent.setPackage("com.google.android.youtube");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }
}
