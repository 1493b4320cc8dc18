/*
 * Shows a one-time bottom sheet and, when its claim button is tapped, opens a fixed web link.
 * showWelcomeOfferIfNeeded checks a flag in the default shared preferences before calling
 * showWelcomeOffer. showWelcomeOffer builds, expands and shows the dialog, then fades the button
 * in after a delay. A tap runs a chain: a press-down animation, then a release animation together
 * with opening the link, then dismissal 500 ms later. The dialog is held in a field, so
 * dismissIfShowing relies on showWelcomeOffer having run first.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class WelcomeOfferHandler {

    /**
     * Once this flag is true, showWelcomeOfferIfNeeded returns false without showing anything;
     * showWelcomeOffer itself never reads it.
     */
    private static final String PREF_OFFER_SHOWN = "welcome_offer_shown";
    private static final String DOWNLOAD_URL = "https://forms.example/welcome-offer";
    private final Context context;
    private BottomSheetDialog bottomSheetDialog;

    public WelcomeOfferHandler(Context context) {
        this.context = context;
    }

    public boolean showWelcomeOfferIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean alreadyShown = prefs.getBoolean(PREF_OFFER_SHOWN, false);

        if (!alreadyShown) {
            showWelcomeOffer();
            // The flag is set as soon as the sheet is shown, whether or not the user claims, and
            // apply() writes it to disk in the background.
            prefs.edit().putBoolean(PREF_OFFER_SHOWN, true).apply();
            return true;
        }

        return false;
    }

    public void showWelcomeOffer() {
        bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_welcome_offer, null);
        bottomSheetDialog.setContentView(view);

        // Expand the bottom sheet fully when shown
        View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        // design_bottom_sheet is the Material dialog's own container id; forcing STATE_EXPANDED
        // keeps the layout from opening at the peek height.
        if (bottomSheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        MaterialButton claimButton = view.findViewById(R.id.claim_offer_button);

        // Set initial state for bounce animation
        claimButton.setScaleX(0.7f);
        claimButton.setScaleY(0.7f);
        claimButton.setAlpha(0f);

        claimButton.setOnClickListener(v -> animatePressDown(v));

        // Bounce the button in after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // show() below runs first, so the button sits invisible at 70% scale for 800 ms before
            // it bounces in.
            animateButtonBounce(claimButton);
        }, 800);

        bottomSheetDialog.show();
    }

    public void dismissIfShowing() {
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * The remaining steps start only from the end action, so the link opens after the 150 ms
     * shrink has completed.
     */
    public void animatePressDown(View v) {
        v.animate()
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(150)
                .withEndAction(() -> onPressReleased(v))
                .start();
    }

    public void onPressReleased(View v) {
        v.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .start();

        // Dismissal waits 500 ms, which is longer than the 300 ms scale-back, so the release
        // animation can finish before the sheet closes.
        openDownloadUrl();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dismissIfShowing();
        }, 500);
    }

    /**
     * Grows from 0.7 to 1.1 while fading in over 400 ms, with the overshoot tension of 1.5
     * carrying it briefly past 1.1. It then settles back to 1.0 over 200 ms.
     */
    private void animateButtonBounce(MaterialButton claimButton) {
        claimButton.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .alpha(1f)
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .withEndAction(() -> {
                    claimButton.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(200)
                            .start();
                })
                .start();
    }

    private void openDownloadUrl() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL));
            // If no app can view the link, startActivity throws; the exception is printed and the
            // sheet is still dismissed afterwards.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
