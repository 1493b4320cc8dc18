/*
 * Lets the user choose a daily water target in millilitres and compares it with the amount counted
 * so far. onCreate loads and clamps the saved target, then wires a slider, preset chips and +/-
 * buttons that edit two int fields and call updateDisplay. The slider and chips keep each other in
 * step, and syncingChips stops code-driven chip changes from looping back. Save stores only the
 * target and refreshes WaterIntakeWidget2R widgets before closing.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.WidgetUtils;

public class WaterTargetActivity2 extends BaseActivity {

    // ── State ─────────────────────────────────────────────────────────────────
    public int consumedMl;
    public int targetMl;
    /**
     * True while chip checks are changed in code; the chip listener returns early, so clearCheck
     * and setChecked do not overwrite targetMl or move the slider.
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

        // The starting count comes from WaterIntakeWidget2R; the +/- buttons change only this
        // field, and save does not write it back.
        consumedMl = WaterIntakeWidget2R.getTodayWaterMl(this);

        int saved = getApplicationContext()
                .getSharedPreferences("WaterIntakeMlPrefs", MODE_PRIVATE)
                .getInt("water_target_ml", 2000);
        // Clamps to the slider range set below, e.g. 100 becomes 250 and 9000 becomes 7500.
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
            // Skips changes made in code, such as the chip listener's setValue, so only user moves
            // reselect chips.
            if (!fromUser) return;
            // Values fall on the 250 step, so rounding gives the exact int, e.g. 2250.0 becomes
            // 2250.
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
                // Chip text must be a bare integer such as 2000; any other text throws and the tap
                // is ignored.
                int preset = Integer.parseInt(chip.getText().toString().trim());
                targetMl = preset;
                // This setValue is not fromUser, so the slider listener returns early instead of
                // reselecting chips.
                targetSlider.setValue(preset);
                updateDisplay();
            } catch (NumberFormatException ignored) {
            }
        });
        selectPresetChip();

        MaterialButton save = findViewById(R.id.btn_save);
        MaterialButton reset = findViewById(R.id.btn_reset);
        save.setOnClickListener(v -> {
            getSharedPreferences("WaterIntakeMlPrefs", MODE_PRIVATE).edit()
                    .putInt("water_target_ml", targetMl).apply();
            WaterIntakeWidget2R.updateWidgets(this);
            finish();
        });
        // Leaves the way the back key does and writes no preference, so an edited target is not
        // kept.
        reset.setOnClickListener(v -> WaterTargetActivity2.this.onBackPressed());

        updateDisplay();
    }

    public final void updateDisplay() {
        countText.setText(String.valueOf(consumedMl));
        targetLabel.setText(String.format(Locale.US, "/ %d ml", targetMl));
        WidgetUtils.setNumberWithSuffix(targetMl, " ml", targetValueText);

        int pct = 0;
        // Float division keeps the fraction before rounding: 1500 of 2000 gives 75, and 2600 of
        // 2000 gives 130 before the cap below.
        if (targetMl > 0) pct = Math.round(consumedMl * 100f / targetMl);
        if (pct > 100) pct = 100;
        progressBar.setProgressCompat(pct, true);

        // At zero or below, e.g. 2000 consumed of 2000, the completion text replaces the remaining
        // amount.
        int left = targetMl - consumedMl;
        if (left > 0)
            WidgetUtils.setNumberWithSuffix(left, " ml remaining", remainingText);
        else remainingText.setText("Target complete!");
    }

    // Checks the preset chip matching the target without triggering the chip listener
    public final void selectPresetChip() {
        syncingChips = true;
        // Clearing first leaves no chip checked when the target matches no preset, e.g. a target
        // of 2250 when no chip reads 2250.
        presetChips.clearCheck();
        for (int i = 0; i < presetChips.getChildCount(); i++) {
            View child = presetChips.getChildAt(i);
            if (child instanceof Chip chip) {
                try {
                    if (Integer.parseInt(chip.getText().toString().trim()) == targetMl) {
                        chip.setChecked(true);
                        // Stops at the first chip whose number equals the target; the catch passes
                        // over chips with non-numeric text.
                        break;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        syncingChips = false;
    }
}
