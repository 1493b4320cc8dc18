/*
 * Edits three widget sizing settings stored in the default SharedPreferences. These are the height
 * threshold (default 145), the oval max height (default 72) and the responsive height percent
 * (default 100). Each slider starts from its stored value, clamped to the slider range, with a
 * matching value label and a last-seen copy of the stored value. Three live previews are inflated
 * into their cells and sized from the current slider values. The responsive preview also uses the
 * threshold as its height limit. onResume refreshes labels, reloads a slider only when its stored
 * value differs from the last-seen copy, and redraws every preview. Cards start hidden and scaled
 * down, and a task posted to the content view runs their entry animation.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.WidgetSizePreview;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.MultiFunctionAdapter;
import unnamed.TouchListener;
import unnamed.UiActionTask;
import unnamed.ViewPropertyStore;
import unnamed.WidgetSizeClickListener;
import unnamed.WidgetSizeSliderListener;

public class WidgetSizeControlActivity extends BaseActivity {

    public static final int DEFAULT_RESULT;

    static {
        DEFAULT_RESULT = 0;
    }

    /**
     * Assigned in onCreate and checked for null in onResume before any read.
     */
    public SharedPreferences prefs;

    public ArrayList<View> cards;
    public Slider thresholdSlider, ovalSlider, responsiveSlider;
    public MaterialTextView thresholdValueText, ovalValueText, responsiveValueText;
    public ViewGroup thresholdPreviewCell, ovalPreviewCell, responsivePreviewCell;
    public View thresholdPreview, ovalPreview, responsivePreview;
    /**
     * MIN_VALUE marks a setting whose slider was not found. onResume only compares it when that
     * slider and label exist, so the sentinel never drives a reload.
     */
    public int lastThreshold = Integer.MIN_VALUE;
    public int lastOvalHeight = Integer.MIN_VALUE;
    public int lastResponsivePct = Integer.MIN_VALUE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_widget_size_control);

        View mainView = findViewById(R.id.main);
        MultiFunctionAdapter insetsListener = new MultiFunctionAdapter(27);
        WeakHashMap viewPropertyMap = ViewPropertyStore.viewPropertyMap;
        InsetsHelper.apply(mainView, insetsListener);

        // All three keys live in the app's default preferences file, shared with any code that
        // reads that file.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Handle toolbar back button press
        toolbar.setNavigationOnClickListener(new WidgetSizeClickListener(this, 0));

        cards = new ArrayList<>();
        cards.clear();
        cards.add(findViewById(R.id.description_card));
        cards.add(findViewById(R.id.widget1_margin_card));
        cards.add(findViewById(R.id.oval_height_card));
        cards.add(findViewById(R.id.widget_size_card));

        thresholdSlider = findViewById(R.id.heightThresholdSlider);
        thresholdValueText = findViewById(R.id.heightValueText);
        ImageView infoButton = findViewById(R.id.info_btn);

        if (thresholdSlider != null && thresholdValueText != null) {
            // The clamp uses min then max. For example, if a slider ran from 100 to 200, a stored
            // 250 becomes min(200, 250) = 200, then max(100, 200) = 200.
            int saved = prefs.getInt("widget_min_height_threshold", 145);
            // The stored value is clamped into the slider's range before it goes to the slider.
            int v = Math.max((int) thresholdSlider.getValueFrom(),
                    Math.min((int) thresholdSlider.getValueTo(), saved));
            thresholdSlider.setValue(v);
            thresholdValueText.setText(String.valueOf(v));
            // The raw stored value is recorded, not the clamped one, so onResume compares it
            // against the same raw value and does not reload when only clamping differs.
            lastThreshold = saved;
            // Store the fixed maximum width used for scaling.
            prefs.edit().putInt("widget_max_width_for_scaling", 200).apply();

            // The listener is added after setValue, so the initial value is set before the
            // listener exists.
            thresholdSlider.addOnChangeListener(new WidgetSizeSliderListener(this, 0));
        }

        if (infoButton != null) {
            infoButton.setOnTouchListener(new TouchListener(7));
            infoButton.setOnClickListener(new WidgetSizeClickListener(this, 1));
        }

        ovalSlider = findViewById(R.id.ovalWidgetHeightSlider);
        ovalValueText = findViewById(R.id.ovalWidgetHeightValueText);
        ImageView ovalInfoButton = findViewById(R.id.oval_widget_info_btn);
        if (ovalSlider != null && ovalValueText != null) {
            int saved = prefs.getInt(
                    "pref_oval_max_height", 72);
            int v = Math.max((int) ovalSlider.getValueFrom(),
                    Math.min((int) ovalSlider.getValueTo(), saved));
            ovalSlider.setValue(v);
            ovalValueText.setText(String.valueOf(v));
            // As with the threshold, the unclamped stored height is kept for the resume
            // comparison.
            lastOvalHeight = saved;
            ovalSlider.addOnChangeListener(new WidgetSizeSliderListener(this, 1));
        }
        if (ovalInfoButton != null) {
            ovalInfoButton.setOnTouchListener(new TouchListener(7));
            ovalInfoButton.setOnClickListener(new WidgetSizeClickListener(this, 2));
        }

        responsiveSlider = findViewById(R.id.responsiveHeightSlider);
        responsiveValueText = findViewById(R.id.responsiveHeightValueText);
        if (responsiveSlider != null && responsiveValueText != null) {
            int saved = prefs.getInt(
                    "pref_responsive_height_pct", 100);
            // Clamp into the slider's range before setValue; an out-of-range value would
            // otherwise crash Slider.setValue.
            float vMin = responsiveSlider.getValueFrom(), vMax = responsiveSlider.getValueTo();
            // Unlike the other two sliders, this one keeps the clamped value, so lastResponsivePct
            // below records the clamped number.
            if (saved < vMin) saved = (int) vMin;
            if (saved > vMax) saved = (int) vMax;
            responsiveSlider.setValue(saved);
            responsiveValueText.setText(String.valueOf(saved));
            // If the stored percent lies outside the range, this clamped copy differs from it on
            // every resume, and onResume clamps and sets it again.
            lastResponsivePct = saved;
            responsiveSlider.addOnChangeListener(new WidgetSizeSliderListener(this, 2));
        }

        // Live previews sized to the current slider values.
        thresholdPreviewCell = findViewById(R.id.thresholdPreviewCell);
        ovalPreviewCell = findViewById(R.id.ovalPreviewCell);
        responsivePreviewCell = findViewById(R.id.responsivePreviewCell);
        // Both threshold and responsive previews use the same layout; the oval preview uses its
        // own.
        thresholdPreview = WidgetSizePreview.attach(
                thresholdPreviewCell, R.layout.clock_cal_widget2_r);
        ovalPreview = WidgetSizePreview.attach(ovalPreviewCell, R.layout.battery_progress2_r);
        responsivePreview = WidgetSizePreview.attach(
                responsivePreviewCell, R.layout.clock_cal_widget2_r);
        // The threshold preview uses the clamped slider value, truncated to int, and falls back to
        // the raw stored threshold only when the slider is missing.
        WidgetSizePreview.applyThreshold(thresholdPreview, thresholdPreviewCell,
                thresholdSlider != null ? (int) thresholdSlider.getValue()
                        : prefs.getInt("widget_min_height_threshold", 145));
        if (ovalSlider != null) {
            WidgetSizePreview.applyOval(ovalPreview, ovalPreviewCell, (int) ovalSlider.getValue());
        }
        // This runs after the threshold slider is set up, because it reads that slider's value as
        // the height limit.
        applyResponsivePreview();

        MaterialButton saveButton = findViewById(R.id.saveButton);
        MaterialButton resetButton = findViewById(R.id.resetButton);

        if (saveButton != null) {
            saveButton.setOnTouchListener(new TouchListener(7));
            saveButton.setOnClickListener(new WidgetSizeClickListener(this, 3));
        }
        if (resetButton != null) {
            resetButton.setOnTouchListener(new TouchListener(7));
            resetButton.setOnClickListener(new WidgetSizeClickListener(this, 4));
        }

        // Initial state for the entry animations
        for (final View card : cards) {
            // findViewById returns null for a missing card id, so null cards are skipped rather
            // than animated.
            if (card != null) {
                card.setAlpha(0f);
                card.setTranslationY(100f);
                card.setScaleX(0.85f);
                card.setScaleY(0.85f);
            }
        }

        // Posting to the content view queues the task until after onCreate returns, so it sees the
        // hidden, offset starting state set above.
        findViewById(android.R.id.content).post(new UiActionTask(2, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This guard exits when prefs was never assigned, so nothing below reads preferences
        // through a null reference.
        if (prefs == null) return;

        // Labels are first rewritten from the current slider positions, truncated to int. A slider
        // whose stored value changed elsewhere then gets overwritten below.
        if (thresholdSlider != null && thresholdValueText != null) {
            thresholdValueText.setText(String.valueOf((int) thresholdSlider.getValue()));
        }
        if (ovalSlider != null && ovalValueText != null) {
            ovalValueText.setText(String.valueOf((int) ovalSlider.getValue()));
        }
        if (responsiveSlider != null && responsiveValueText != null) {
            responsiveValueText.setText(String.valueOf((int) responsiveSlider.getValue()));
        }

        // Refresh from prefs only if a saved value changed.
        int currentSaved = prefs.getInt("widget_min_height_threshold", 145);
        // A reload happens only when the stored threshold differs from lastThreshold. For example,
        // if it was 145 and another screen saved 160, the slider moves to 160 (clamped) and
        // lastThreshold becomes 160.
        if (currentSaved != lastThreshold && thresholdSlider != null && thresholdValueText != null) {
            int v = Math.max((int) thresholdSlider.getValueFrom(),
                    Math.min((int) thresholdSlider.getValueTo(), currentSaved));
            thresholdSlider.setValue(v);
            thresholdValueText.setText(String.valueOf(v));
            lastThreshold = currentSaved;
        }

        int currentSavedOval = prefs.getInt(
                "pref_oval_max_height", 72);
        // Same rule for the oval height: a reload happens only on a change since the last read,
        // with the new value clamped before setValue.
        if (currentSavedOval != lastOvalHeight && ovalSlider != null && ovalValueText != null) {
            int v = Math.max((int) ovalSlider.getValueFrom(),
                    Math.min((int) ovalSlider.getValueTo(), currentSavedOval));
            ovalSlider.setValue(v);
            ovalValueText.setText(String.valueOf(v));
            lastOvalHeight = currentSavedOval;
        }

        int currentSavedPct = prefs.getInt(
                "pref_responsive_height_pct", 100);
        // Same comparison for the percent; lastResponsivePct takes the raw stored value here,
        // while onCreate recorded the clamped one.
        if (currentSavedPct != lastResponsivePct && responsiveSlider != null
                && responsiveValueText != null) {
            int v = Math.max((int) responsiveSlider.getValueFrom(),
                    Math.min((int) responsiveSlider.getValueTo(), currentSavedPct));
            responsiveSlider.setValue(v);
            responsiveValueText.setText(String.valueOf(v));
            lastResponsivePct = currentSavedPct;
        }

        // Re-render previews.
        WidgetSizePreview.invalidate(thresholdPreview);
        WidgetSizePreview.invalidate(ovalPreview);
        WidgetSizePreview.invalidate(responsivePreview);
        // The previews are invalidated first and then resized from the slider values, which may
        // now hold reloaded settings.
        WidgetSizePreview.applyThreshold(thresholdPreview, thresholdPreviewCell,
                thresholdSlider != null ? (int) thresholdSlider.getValue()
                        : prefs.getInt("widget_min_height_threshold", 145));
        if (ovalSlider != null) {
            WidgetSizePreview.applyOval(ovalPreview, ovalPreviewCell, (int) ovalSlider.getValue());
        }
        applyResponsivePreview();
    }

    /** 2x1 preview sized from the responsive slider and the current threshold. */
    public final void applyResponsivePreview() {
        // Without the responsive slider there is no percent to apply, so the preview is left as it
        // is.
        if (responsiveSlider == null) return;
        Slider t = thresholdSlider;
        // The limit comes from the threshold slider when present, otherwise from the stored
        // threshold. For example, 80 percent with a threshold of 145 calls applyResponsive with 80
        // and 145.
        int maxH = t != null ? (int) t.getValue()
                : prefs.getInt("widget_min_height_threshold", 145);
        WidgetSizePreview.applyResponsive(responsivePreview, responsivePreviewCell,
                (int) responsiveSlider.getValue(), maxH);
    }

}
