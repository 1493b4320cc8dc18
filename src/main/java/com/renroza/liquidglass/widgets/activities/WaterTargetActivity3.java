/*
 * Adjusts a millilitre daily water target, kept in WaterIntakeMl3Prefs with a default of 2500, and
 * compares it with the count from WaterIntakeWidget3R. The slider, preset chips and +/- buttons
 * each change consumedMl or targetMl and then call updateDisplay, which rebuilds every label and
 * the progress bar. Chip and slider stay aligned in both directions, guarded by syncingChips. Save
 * writes the target and refreshes WaterIntakeWidget3R widgets before finishing.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.WidgetUtils;

public class WaterTargetActivity3 extends BaseActivity {

    // ── State ─────────────────────────────────────────────────────────────────
    public int consumedMl;
    public int targetMl;
    /**
     * The chip listener bails out while this is true, so checks made by selectPresetChip never
     * reach targetMl or the slider.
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

        consumedMl = WaterIntakeWidget3R.getTodayWaterMl(this);

        int saved = getApplicationContext()
                .getSharedPreferences("WaterIntakeMl3Prefs", MODE_PRIVATE)
                .getInt("water_target_ml", 2500);
        // A missing key yields 2500; stored values are held to 250–7500, e.g. 7600 becomes 7500.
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
            // Minus does nothing at zero, so the count never turns negative.
            if (consumedMl > 0) {
                consumedMl--;
                updateDisplay();
            }
        });

        // ── Slider: ml ────────────────────────────────────────────────────────
        targetSlider.setValueFrom(250f);
        targetSlider.setValueTo(7500f);
        targetSlider.setStepSize(250f);
        targetSlider.setValue(Math.min(7500, Math.max(250, targetMl)));
        targetSlider.addOnChangeListener((s, val, fromUser) -> {
            // Only user moves go on; setValue calls from the chip listener stop here.
            if (!fromUser) return;
            targetMl = Math.round(val);
            syncingChips = true;
            // Selects the chip equal to the new target, or clears all chips if none matches.
            selectPresetChip();
            syncingChips = false;
            updateDisplay();
        });

        // ── Chips (ml) ────────────────────────────────────────────────────────
        presetChips.setOnCheckedStateChangeListener((group, ids) -> {
            // Skips code-driven changes and the case where no chip is checked.
            if (syncingChips || ids.isEmpty()) return;
            int checkedId = ids.get(0);
            Chip chip = group.findViewById(checkedId);
            if (chip == null || chip.getText() == null) return;
            try {
                // Chip labels must be plain integers such as 2500; other labels throw and leave
                // the target unchanged.
                int preset = Integer.parseInt(chip.getText().toString().trim());
                targetMl = preset;
                // The chip's number becomes the slider value; because this call is not fromUser,
                // the slider listener ignores it.
                targetSlider.setValue(preset);
                updateDisplay();
            } catch (NumberFormatException ignored) {
            }
        });
        // Runs after the listener is attached; its own flag keeps the initial check from acting as
        // a user pick.
        selectPresetChip();

        MaterialButton save = findViewById(R.id.btn_save);
        MaterialButton reset = findViewById(R.id.btn_reset);
        save.setOnClickListener(v -> {
            getSharedPreferences("WaterIntakeMl3Prefs", MODE_PRIVATE).edit()
                    .putInt("water_target_ml", targetMl).apply();
            WaterIntakeWidget3R.updateAllWidgets(this);
            finish();
        });
        // Exits as the back key would, so the adjusted target is dropped unsaved.
        reset.setOnClickListener(v -> WaterTargetActivity3.this.onBackPressed());

        updateDisplay();
    }

    public final void updateDisplay() {
        countText.setText(String.valueOf(consumedMl));
        targetLabel.setText(String.format(Locale.US, "/ %d ml", targetMl));
        WidgetUtils.setNumberWithSuffix(targetMl, " ml", targetValueText);

        int pct = 0;
        // For example, 2000 of 2500 gives 80, and 3000 of 2500 gives 120 before the cap; a target
        // of zero or less leaves 0.
        if (targetMl > 0) pct = Math.round(consumedMl * 100f / targetMl);
        if (pct > 100) pct = 100;
        progressBar.setProgressCompat(pct, true);

        // A remainder of zero or less, e.g. 2600 consumed of 2500, shows the completion text.
        int left = targetMl - consumedMl;
        if (left > 0)
            WidgetUtils.setNumberWithSuffix(left, " ml remaining", remainingText);
        else remainingText.setText("Target complete!");
    }

    // Checks the preset chip matching the target without triggering the chip listener
    public final void selectPresetChip() {
        syncingChips = true;
        presetChips.clearCheck();
        for (int i = 0; i < presetChips.getChildCount(); i++) {
            View child = presetChips.getChildAt(i);
            if (child instanceof Chip chip) {
                try {
                    // Compares the trimmed label as an int, checks the first equal chip, then
                    // stops.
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
