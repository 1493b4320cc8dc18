/*
 * Sets a millilitre water target stored in WaterIntakeMl3PrefsNonR and shows it against the count
 * read from WaterIntakeWidget3.getWaterCountMl. onCreate clamps the saved value to 250–7500, then
 * hooks a slider, preset chips and +/- buttons to the two int fields, each ending in
 * updateDisplay. syncingChips keeps slider-driven chip checks from re-entering the chip listener.
 * Save stores the target, calls WaterIntakeWidget3.refreshAllWidgets and finishes.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.WidgetUtils;

public class WaterTargetActivity3NonR extends BaseActivity {

    // ── State ─────────────────────────────────────────────────────────────────
    public int consumedMl;
    public int targetMl;
    /**
     * Set only while selectPresetChip or the slider listener changes chips, so the chip listener
     * ignores chip events from code.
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

        // The +/- buttons edit this copy alone; save writes only the target.
        consumedMl = WaterIntakeWidget3.getWaterCountMl(this);

        int saved = getApplicationContext()
                .getSharedPreferences("WaterIntakeMl3PrefsNonR", MODE_PRIVATE)
                .getInt("water_target_ml", 2500);
        // With no saved value the default 2500 is used; 50 would become 250.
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
            // Each tap counts one more with no ceiling; the bar stops at 100 percent.
            consumedMl++;
            updateDisplay();
        });
        btnMinus.setOnClickListener(v -> {
            if (consumedMl > 0) {
                consumedMl--;
                updateDisplay();
            }
        });

        // ── Slider: ml ────────────────────────────────────────────────────────
        targetSlider.setValueFrom(250f);
        targetSlider.setValueTo(7500f);
        // A step of 250 from 250 to 7500 gives 30 positions.
        targetSlider.setStepSize(250f);
        targetSlider.setValue(Math.min(7500, Math.max(250, targetMl)));
        targetSlider.addOnChangeListener((s, val, fromUser) -> {
            // Returns for values set in code, which keeps the chip listener's setValue from
            // triggering chip reselection.
            if (!fromUser) return;
            targetMl = Math.round(val);
            // The flag is also set inside selectPresetChip, which clears it before returning.
            syncingChips = true;
            selectPresetChip();
            syncingChips = false;
            updateDisplay();
        });

        // ── Chips (ml) ────────────────────────────────────────────────────────
        presetChips.setOnCheckedStateChangeListener((group, ids) -> {
            if (syncingChips || ids.isEmpty()) return;
            int checkedId = ids.get(0);
            Chip chip = group.findViewById(checkedId);
            if (chip == null || chip.getText() == null) return;
            try {
                // Chip labels are parsed as integers after trimming; a label containing letters
                // throws and is ignored.
                int preset = Integer.parseInt(chip.getText().toString().trim());
                targetMl = preset;
                targetSlider.setValue(preset);
                updateDisplay();
            } catch (NumberFormatException ignored) {
            }
        });
        // Marks the chip for the loaded target once the listener exists.
        selectPresetChip();

        MaterialButton save = findViewById(R.id.btn_save);
        MaterialButton reset = findViewById(R.id.btn_reset);
        save.setOnClickListener(v -> {
            getSharedPreferences("WaterIntakeMl3PrefsNonR", MODE_PRIVATE).edit()
                    .putInt("water_target_ml", targetMl).apply();
            WaterIntakeWidget3.refreshAllWidgets(this);
            finish();
        });
        // Closes the way the back key does; no preference is written, so a changed target is lost.
        reset.setOnClickListener(v -> WaterTargetActivity3NonR.this.onBackPressed());

        updateDisplay();
    }

    public final void updateDisplay() {
        countText.setText(String.valueOf(consumedMl));
        targetLabel.setText(String.format(Locale.US, "/ %d ml", targetMl));
        WidgetUtils.setNumberWithSuffix(targetMl, " ml", targetValueText);

        int pct = 0;
        // 1250 of 2500 gives 50; 3750 of 2500 gives 150, which is cut to 100 below.
        if (targetMl > 0) pct = Math.round(consumedMl * 100f / targetMl);
        if (pct > 100) pct = 100;
        progressBar.setProgressCompat(pct, true);

        // A positive remainder is shown with the remaining suffix; otherwise the completion text
        // appears.
        int left = targetMl - consumedMl;
        if (left > 0)
            WidgetUtils.setNumberWithSuffix(left, " ml remaining", remainingText);
        else remainingText.setText("Target complete!");
    }

    // Checks the preset chip matching the target without triggering the chip listener
    public final void selectPresetChip() {
        syncingChips = true;
        // Starting from a cleared group means an unmatched target leaves every chip unchecked.
        presetChips.clearCheck();
        for (int i = 0; i < presetChips.getChildCount(); i++) {
            View child = presetChips.getChildAt(i);
            if (child instanceof Chip chip) {
                try {
                    // A label that fails to parse is skipped by the catch, and the loop moves on
                    // to the next child.
                    if (Integer.parseInt(chip.getText().toString().trim()) == targetMl) {
                        chip.setChecked(true);
                        break;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        syncingChips = false;
    }
}
