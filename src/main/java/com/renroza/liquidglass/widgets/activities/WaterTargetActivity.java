package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidgetR;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.EventRouter;
import unnamed.WidgetUtils;

/**
 * Screen for picking the daily target of the WaterIntakeWidgetR widgets as a number of glasses.
 * The target is stored under "water_target" in "WaterIntakePrefs", where the widget reads it; the
 * preset chips are handled by EventRouter (kind 22).
 */
public class WaterTargetActivity extends BaseActivity {

    // ── State ─────────────────────────────────────────────────────────────────
    public int count;
    public int target;
    /**
     * True while code changes the slider or the chip checks, so the chip listener does not write
     * the target back.
     */
    public boolean suppressChipListener = false;

    // ── Views ─────────────────────────────────────────────────────────────────
    public TextView countText, targetLabel, remainingText, targetValueText;
    public LinearProgressIndicator progressBar;
    public Slider targetSlider;
    public ChipGroup presetChips;

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_water_target);

        count = WaterIntakeWidgetR.getTodayCount(this);

        int saved = getApplicationContext()
                .getSharedPreferences("WaterIntakePrefs", MODE_PRIVATE)
                .getInt("water_target", 8);
        // Same range as the widget: 1..30 glasses, 8 when nothing is saved.
        target = Math.min(30, Math.max(1, saved));

        countText = findViewById(R.id.tv_count);
        targetLabel = findViewById(R.id.tv_of_target);
        remainingText = findViewById(R.id.tv_remaining);
        targetValueText = findViewById(R.id.tv_target_value);
        progressBar = findViewById(R.id.progress_today);
        targetSlider = findViewById(R.id.slider_target);
        presetChips = findViewById(R.id.chip_group_presets);

        MaterialToolbar tb = findViewById(R.id.toolbar);
        tb.setNavigationOnClickListener(v -> finish());

        MaterialButton btnPlus = findViewById(R.id.btn_count_plus);
        MaterialButton btnMinus = findViewById(R.id.btn_count_minus);
        btnPlus.setOnClickListener(v -> {
            count++;
            updateUi();
        });
        btnMinus.setOnClickListener(v -> {
            // The count never goes below zero.
            if (count > 0) {
                count--;
                updateUi();
            }
        });

        // ── Slider: glasses ───────────────────────────────────────────────────
        targetSlider.setValueFrom(1f);
        // The range is set before setValue, which the slider checks against it.
        targetSlider.setValueTo(30f);
        targetSlider.setStepSize(1f);
        targetSlider.setValue(target);
        targetSlider.addOnChangeListener((s, val, fromUser) -> {
            // A setValue made for a chip arrives with fromUser false; returning here keeps slider
            // and chips from updating each other in a loop.
            if (!fromUser) return;
            target = Math.round(val);
            selectPresetChip();
            updateUi();
        });

        // ── Preset chips (glass counts) ───────────────────────────────────────
        presetChips.setOnCheckedStateChangeListener(new EventRouter(22, this));
        // Runs after the listener is set; the flag keeps this first check from changing the
        // target.
        selectPresetChip();

        MaterialButton save = findViewById(R.id.btn_save);
        MaterialButton reset = findViewById(R.id.btn_reset);
        save.setOnClickListener(v -> {
            // Same file and key as the widget reads; apply() updates the in-memory prefs at once,
            // so the refresh below sees the new target.
            getSharedPreferences("WaterIntakePrefs", MODE_PRIVATE).edit()
                    .putInt("water_target", target).apply();
            WaterIntakeWidgetR.refreshAllWidgets(this);
            finish();
        });
        reset.setOnClickListener(v -> WaterTargetActivity.this.onBackPressed());

        updateUi();
    }

    public final void updateUi() {
        countText.setText(String.valueOf(count));
        targetLabel.setText(String.format(Locale.US, "/ %d glasses", target));
        WidgetUtils.setNumberWithSuffix(target, " glasses", targetValueText);

        int pct = 0;
        // Rounded percent, e.g. 5 of 8 is 62.5 and shows 63; capped at a full bar.
        if (target > 0) pct = Math.round(count * 100f / target);
        if (pct > 100) pct = 100;
        progressBar.setProgressCompat(pct, true);

        int left = target - count;
        if (left > 0)
            WidgetUtils.setNumberWithSuffix(left, " glasses remaining", remainingText);
        else remainingText.setText("Target complete!");
    }

    // Checks the preset chip matching the target without triggering the chip listener
    public final void selectPresetChip() {
        suppressChipListener = true;
        // Cleared first so no chip stays checked when the target has no preset.
        presetChips.clearCheck();
        for (int i = 0; i < presetChips.getChildCount(); i++) {
            View child = presetChips.getChildAt(i);
            if (child instanceof Chip chip) {
                try {
                    if (Integer.parseInt(chip.getText().toString().trim()) == target) {
                        chip.setChecked(true);
                        break;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        suppressChipListener = false;
    }
}
