/*
 * Runs the glass tutorial: onCreate sets the step label, applies insets, loads the wallpaper on
 * its own thread, tints the sample clock, wires single and double taps on the sample widget, then
 * posts a GlassTutorialTask for after onCreate returns. startIntroAnimation plays a timed sequence
 * on the shared handler, whose pending callbacks onDestroy removes. Once introFinished is set,
 * Back records the intro as done and opens MainActivity instead of just closing.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AnalogClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.google.android.material.card.MaterialCardView;

import unnamed.ActionRunnable;
import unnamed.BaseActivity;
import unnamed.DetectorTouchListener;
import unnamed.GlassTutorialInsetsListener;
import unnamed.GlassTutorialTask;
import unnamed.InsetsHelper;
import unnamed.SingleTapRunnable;
import unnamed.TapListener;
import unnamed.TaskRunnable;
import unnamed.TaskRunner;
import unnamed.TutorialClickListener;

public class GlassTutorialActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean introFinished = false;
    public boolean animationStarted;
    public Bitmap wallpaperBitmap;

    public final void startIntroAnimation() {
        // The animationStarted guard makes the sequence run at most once; it is set only after the
        // card is found, so a call made before the card exists can succeed later.
        if (isFinishing() || animationStarted) return;

        MaterialCardView card = findViewById(R.id.sample_card);
        View clock = findViewById(R.id.sample_clock);
        TextView hint = findViewById(R.id.tut_hint);
        if (card == null) return;

        animationStarted = true;

        ImageView glass = findViewById(R.id.sample_glass);
        if (glass != null) {
            glass.setImageDrawable(null);
        }

        if (hint != null) hint.setText(R.string.tut_hint_working);
        if (clock != null) clock.setVisibility(View.INVISIBLE);

        // Timeline: the card turns pink at once, the card task runs at 700 ms and the clock and
        // hint task at 1250 ms, all on the main-thread handler.
        card.setCardBackgroundColor(0xFFE91E63);

        handler.postDelayed(new TaskRunnable(28, card), 700);

        handler.postDelayed(new ActionRunnable(15, this, clock, hint), 1250);
    }

    @Override
    public final void onBackPressed() {
        if (introFinished) {
            GlassMode.markIntroDone(this);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_tutorial);

        boolean defaultPicked = GlassMode.isDynamic(this);
        TextView step = findViewById(R.id.tut_step);
        if (step != null) {
            // Example: a device offering the dynamic choice with dynamic picked gives 1 + 2 + 1 =
            // 4, and neither gives 2; the same number fills both format arguments.
            int stepNumber = (GlassMode.deviceOffersDynamicChoice() ? 1 : 0) + 2 + (defaultPicked ? 1 : 0);
            step.setText(getString(R.string.intro_step_of, stepNumber, stepNumber));
        }

        View content = findViewById(R.id.tut_content);
        if (content != null) {
            // Padding is read once, before any insets apply, and passed to the listener as base
            // values.
            final int padTop = content.getPaddingTop();
            final int padBottom = content.getPaddingBottom();
            InsetsHelper.setOnApplyWindowInsetsListener(content, new GlassTutorialInsetsListener(padTop, padBottom));
            // Requests a fresh insets dispatch so the newly set listener is called.
            content.requestApplyInsets();
        }

        final ImageView wallpaper = findViewById(R.id.tut_wallpaper);
        if (wallpaper != null) {
            // Load the wallpaper on a background thread
            new Thread(new TaskRunner(13, this, wallpaper), "GlassTutorialWallpaper").start();
        }

        // Tint the clock white
        AnalogClock clock = findViewById(R.id.sample_clock);
        if (clock != null) {
            ColorStateList white = ColorStateList.valueOf(0xFFFFFFFF);
            try {
                // These tint setters exist only from API 31; on older devices the call throws, and
                // the catch leaves the clock untinted.
                clock.setDialTintList(white);
                clock.setHourHandTintList(white);
                clock.setMinuteHandTintList(white);
                clock.setSecondHandTintList(white);
            } catch (Throwable ignored) {
                // Ignore if tinting is unavailable
            }
        }

        View sample = findViewById(R.id.sample_widget);
        // sample_widget is used without a null check, so the layout must provide it.
        sample.setContentDescription(getString(R.string.tut_double_tap_hint));
        sample.setOnClickListener(new TutorialClickListener(this, 0));

        Runnable onDouble = new GlassTutorialTask(this, 0);
        SingleTapRunnable onSingle = new SingleTapRunnable(15, sample);
        final GestureDetector detector = new GestureDetector(this, new TapListener(onSingle, onDouble));
        // Long press is turned off so holding a finger raises no long-press event; the touch
        // listener passes events to the detector, built with a TapListener holding the single-tap
        // and double-tap runnables.
        detector.setIsLongpressEnabled(false);
        sample.setOnTouchListener(new DetectorTouchListener(1, detector));

        findViewById(R.id.btn_finish).setOnClickListener(new TutorialClickListener(this, 1));

        // Posting on the view delays this task until onCreate and the current main-thread work
        // have finished.
        sample.post(new GlassTutorialTask(this, 1));
    }

    @Override
    public final void onDestroy() {
        // Drops pending intro animation steps before the activity's views are torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
