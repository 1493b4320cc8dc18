/*
 * Lets the user set a daily target counted in glasses, 1 to 30, stored under water_target in
 * WaterIntakePrefsNonR, and compares it with the count from WaterIntakeWidget.getWaterCount. The
 * fields are named consumedMl and targetMl, but here they hold glass counts, as the labels in
 * updateDisplay show. The slider, preset chips and +/- buttons edit those fields and redraw
 * through updateDisplay, with syncingChips stopping code-driven chip changes from looping. Save
 * stores the target and refreshes WaterIntakeWidget widgets.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.WidgetUtils;

public class WaterTargetActivityNonR extends BaseActivity {

    // ── State ─────────────────────────────────────────────────────────────────
    public int consumedMl;
    /**
     * Holds glasses, between 1 and 30 after loading.
     */
    public int targetMl;
    /**
     * While this is true the chip listener returns at once, so selectPresetChip can check chips
     * without changing targetMl or the slider.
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
        setContentView(R.layout.activity_water_target);

        consumedMl = WaterIntakeWidget.getWaterCount(this);

        int saved = getApplicationContext()
                .getSharedPreferences("WaterIntakePrefsNonR", MODE_PRIVATE)
                .getInt("water_target", 8);
        // The default is 8 glasses; stored values are clamped, e.g. 0 becomes 1 and 40 becomes 30.
        targetMl = Math.min(30, Math.max(1, saved));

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

        // ── Slider ────────────────────────────────────────────────────────────
        targetSlider.setValueFrom(1f);
        // One-glass steps from 1 to 30 match the clamp applied on load.
        targetSlider.setValueTo(30f);
        targetSlider.setStepSize(1f);
        targetSlider.setValue(Math.min(30, Math.max(1, targetMl)));
        targetSlider.addOnChangeListener((s, val, fromUser) -> {
            // Only user input passes; values set by the chip listener stop here.
            if (!fromUser) return;
            // With whole-glass steps, rounding only turns the float into an int, e.g. 6.0 becomes
            // 6.
            targetMl = Math.round(val);
            syncingChips = true;
            selectPresetChip();
            syncingChips = false;
            updateDisplay();
        });

        // ── Chips ─────────────────────────────────────────────────────────────
        presetChips.setOnCheckedStateChangeListener((group, ids) -> {
            if (syncingChips || ids.isEmpty()) return;
            int checkedId = ids.get(0);
            Chip chip = group.findViewById(checkedId);
            if (chip == null || chip.getText() == null) return;
            try {
                // A label such as 8 is parsed after trimming; anything non-numeric throws and is
                // ignored.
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
            // Saves under water_target, the key onCreate reads, then refreshes widgets and closes.
            getSharedPreferences("WaterIntakePrefsNonR", MODE_PRIVATE).edit()
                    .putInt("water_target", targetMl).apply();
            WaterIntakeWidget.refreshAllWidgets(this);
            finish();
        });
        // Exits the way the back key does and writes no preference, so changes are not kept.
        reset.setOnClickListener(v -> WaterTargetActivityNonR.this.onBackPressed());

        updateDisplay();
    }

    public final void updateDisplay() {
        countText.setText(String.valueOf(consumedMl));
        targetLabel.setText(String.format(Locale.US, "/ %d glasses", targetMl));
        WidgetUtils.setNumberWithSuffix(targetMl, " glasses", targetValueText);

        int pct = 0;
        // With 5 of 8 glasses, 500f / 8 is 62.5, which rounds to 63; integer division would give
        // 62.
        if (targetMl > 0) pct = Math.round(consumedMl * 100f / targetMl);
        // 10 of 8 computes 125 and is capped here at 100.
        if (pct > 100) pct = 100;
        progressBar.setProgressCompat(pct, true);

        int left = targetMl - consumedMl;
        // 8 of 8 leaves 0, so the completion text is shown.
        if (left > 0)
            WidgetUtils.setNumberWithSuffix(left, " glasses remaining", remainingText);
        else remainingText.setText("Target complete!");
    }

    // Checks the preset chip matching the target without triggering the chip listener
    public final void selectPresetChip() {
        syncingChips = true;
        // Clearing first means a target with no matching chip, such as 7 when no chip reads 7,
        // leaves none checked.
        presetChips.clearCheck();
        for (int i = 0; i < presetChips.getChildCount(); i++) {
            View child = presetChips.getChildAt(i);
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
        syncingChips = false;
    }
}
