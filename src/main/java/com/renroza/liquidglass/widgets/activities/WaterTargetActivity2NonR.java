/*
 * Edits a millilitre water target stored in the WaterIntakeMlPrefs2 preferences and compares it
 * with the count from WaterIntakeWidget2. onCreate clamps the saved value to 250–7500 and links a
 * slider, preset chips and +/- buttons to the consumedMl and targetMl fields, and each change ends
 * in updateDisplay. syncingChips lets the slider check chips without the chip listener reacting.
 * Save stores the target, calls updateAllWidgets and finishes.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.WidgetUtils;

public class WaterTargetActivity2NonR extends BaseActivity {

    // ── State ─────────────────────────────────────────────────────────────────
    public int consumedMl;
    public int targetMl;
    /**
     * Raised around programmatic chip updates so the chip listener ignores them and cannot feed
     * the value back into targetMl and the slider.
     */
    public boolean syncingChips = false;

    // ── Views ─────────────────────────────────────────────────────────────────
    public TextView countText, targetLabel, remainingText, targetValueText;
    public LinearProgressIndicator progressBar;
    public Slider targetSlider;
    public ChipGroup presetChips;

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_water_target2);

        // Seeds the count from WaterIntakeWidget2; later +/- taps change only this field, which is
        // not saved here.
        consumedMl = WaterIntakeWidget2.getTodayWaterMl(this);

        int saved = getApplicationContext()
                .getSharedPreferences("WaterIntakeMlPrefs2", MODE_PRIVATE)
                .getInt("water_target_ml", 2000);
        // Out-of-range stored values are pulled to the nearest bound: 0 gives 250 and 8000 gives
        // 7500.
        targetMl = Math.min(7500, Math.max(250, saved));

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
            consumedMl++;
            updateDisplay();
        });
        btnMinus.setOnClickListener(v -> {
            if (consumedMl > 0) {
                consumedMl--;
                updateDisplay();
            }
        });

        // ── Slider: volume in ml ───────────────────────────────────────────
        targetSlider.setValueFrom(250f);
        targetSlider.setValueTo(7500f);
        targetSlider.setStepSize(250f);
        targetSlider.setValue(Math.min(7500, Math.max(250, targetMl)));
        targetSlider.addOnChangeListener((s, val, fromUser) -> {
            // Code-driven changes return here, so the chip listener's setValue does not run chip
            // selection again.
            if (!fromUser) return;
            // Rounds the float to an int; with step 250 starting at 250 the value is already a
            // multiple of 250, e.g. 1750.0 becomes 1750.
            targetMl = Math.round(val);
            syncingChips = true;
            selectPresetChip();
            syncingChips = false;
            updateDisplay();
        });

        // ── Preset chips (ml values) ───────────────────────────────────────
        presetChips.setOnCheckedStateChangeListener((group, ids) -> {
            if (syncingChips || ids.isEmpty()) return;
            int checkedId = ids.get(0);
            Chip chip = group.findViewById(checkedId);
            if (chip == null || chip.getText() == null) return;
            try {
                // The trimmed chip text is parsed as the target; text that is not a number throws,
                // and the catch discards the selection.
                int preset = Integer.parseInt(chip.getText().toString().trim());
                targetMl = preset;
                targetSlider.setValue(preset);
                updateDisplay();
            } catch (NumberFormatException ignored) {
            }
        });
        selectPresetChip();

        MaterialButton save = findViewById(R.id.btn_save);
        MaterialButton reset = findViewById(R.id.btn_reset);
        save.setOnClickListener(v -> {
            getSharedPreferences("WaterIntakeMlPrefs2", MODE_PRIVATE).edit()
                    .putInt("water_target_ml", targetMl).apply();
            WaterIntakeWidget2.updateAllWidgets(this);
            finish();
        });
        reset.setOnClickListener(v -> WaterTargetActivity2NonR.this.onBackPressed());

        updateDisplay();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public final void updateDisplay() {
        countText.setText(String.valueOf(consumedMl));
        targetLabel.setText(String.format(Locale.US, "/ %d ml", targetMl));
        WidgetUtils.setNumberWithSuffix(targetMl, " ml", targetValueText);

        int pct = 0;
        // Multiplying by 100f first keeps fractions: 500 of 2000 is 25, and 1250 of 2000 is 62.5,
        // which rounds to 63.
        if (targetMl > 0) pct = Math.round(consumedMl * 100f / targetMl);
        // Anything past the target shows as 100, e.g. 3000 of 2000 computes 150.
        if (pct > 100) pct = 100;
        progressBar.setProgressCompat(pct, true);

        int left = targetMl - consumedMl;
        // Only a positive remainder is shown; an equal or exceeded target shows the completion
        // text.
        if (left > 0)
            WidgetUtils.setNumberWithSuffix(left, " ml remaining", remainingText);
        else remainingText.setText("Target complete!");
    }

    // Checks the preset chip matching the target without triggering the chip listener
    public final void selectPresetChip() {
        syncingChips = true;
        // Unchecks everything first, so a target that matches no chip leaves none checked.
        presetChips.clearCheck();
        for (int i = 0; i < presetChips.getChildCount(); i++) {
            View child = presetChips.getChildAt(i);
            // Skips children that are not chips; the catch passes over chips whose trimmed text is
            // not an integer.
            if (child instanceof Chip chip) {
                try {
                    if (Integer.parseInt(chip.getText().toString().trim()) == targetMl) {
                        chip.setChecked(true);
                        break;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // Cleared here, so a caller that set the flag before calling finds it false on return.
        syncingChips = false;
    }
}
