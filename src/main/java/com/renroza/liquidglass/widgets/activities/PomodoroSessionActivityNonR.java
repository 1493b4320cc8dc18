/*
 * Configuration screen for one Pomodoro widget, backed by PomodoroWidget. The widget id comes from
 * the launch extras, and the stored session length is loaded as whole minutes. The user adjusts it
 * with a 1–60 slider or one of up to four preset chips. The minutes field is the state that the
 * slider, the chips and both labels share, and selectMatchingChip and updateMinutesText rebuild
 * the UI from it. saveSettings stores the choice, redraws the widget and returns RESULT_OK; every
 * other exit leaves the RESULT_CANCELED set at startup.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidget;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;

import unnamed.BaseActivity;
import unnamed.EventRouter;
import unnamed.Failures;
import unnamed.InsetsHelper;
import unnamed.PomodoroClickListener;
import unnamed.TargetSliderListener;
import unnamed.WidgetBackCallback;
import unnamed.WidgetUtils;

public class PomodoroSessionActivityNonR extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Invalid until read from the extras, so a launch with no id is closed below.
     */
    public int widgetId = android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Current choice in whole minutes, shared by the slider, the chips, the labels and
     * saveSettings.
     */
    public int minutes;
    public TextView minutesText;
    public TextView sliderValueText;
    public Slider minutesSlider;
    public ChipGroup presetChipGroup;
    /**
     * Raised only for the span of selectMatchingChip's own clear-and-check pass.
     */
    public boolean updatingChips = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pomodoro_session);
        InsetsHelper.apply(findViewById(R.id.pomodoro_scroll_root), new Failures(10));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID,
                    android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // No usable widget id means nothing to configure, so the screen finishes before building
        // any UI.
        if (widgetId == android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Recorded first, so any exit other than save tells the host the configuration was
        // cancelled for this id.
        setResult(RESULT_CANCELED, resultValue);

        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 6));

        long sessionMs = PomodoroWidget.getSessionMs(widgetId, this);
        // Integer division drops partial minutes: 1,500,000 ms becomes 25, and 119,000 ms becomes
        // 1.
        minutes = (int) (sessionMs / 60000L);

        minutesText = findViewById(R.id.tv_minutes);
        sliderValueText = findViewById(R.id.tv_slider_value);
        minutesSlider = findViewById(R.id.slider_minutes);
        presetChipGroup = findViewById(R.id.chip_group_presets);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new PomodoroClickListener(this, 0));

        minutesSlider.setValueFrom(1f);
        minutesSlider.setValueTo(60f);
        minutesSlider.setStepSize(1f);
        // The slider only accepts values inside 1–60, so the start value is clamped: a stored 0
        // shows as 1 and a stored 90 as 60, while minutes keeps the raw value.
        minutesSlider.setValue(Math.max(1, Math.min(60, minutes)));
        minutesSlider.addOnChangeListener(new TargetSliderListener(this, 1));

        presetChipGroup.setOnCheckedStateChangeListener(new EventRouter(8, this));

        // Called after the chip listener is set, so the initial selection runs with updatingChips
        // true.
        selectMatchingChip();

        ((MaterialButton) findViewById(R.id.btn_save)).setOnClickListener(new PomodoroClickListener(this, 1));

        updateMinutesText();
    }

    /**
     * Clears all chips, then checks the first of the first four children whose PRESET_MINUTES
     * entry equals minutes; with no match, nothing stays checked.
     */
    public final void selectMatchingChip() {
        updatingChips = true;
        presetChipGroup.clearCheck();
        for (int i = 0; i < presetChipGroup.getChildCount(); i++) {
            // Children past index 3 are never compared, so at most four presets can become
            // checked.
            if (i >= 4) break;
            View view = presetChipGroup.getChildAt(i);
            // A non-Chip child is passed over, but its position still counts as an index into
            // PRESET_MINUTES.
            if (view instanceof Chip && PomodoroWidget.PRESET_MINUTES[i] == minutes) {
                ((Chip) view).setChecked(true);
                break;
            }
        }
        updatingChips = false;
    }

    /**
     * Writes minutes to the big label and asks WidgetUtils to build the slider caption with "
     * min".
     */
    public final void updateMinutesText() {
        minutesText.setText(String.valueOf(minutes));
        WidgetUtils.setMinutesText(minutes, " min", sliderValueText);
    }

    public final void saveSettings() {
        // Clamping again covers a stored value outside 1–60: 30 gives 1,800,000 ms, 0 gives 60,000
        // ms and 80 gives 3,600,000 ms.
        long sessionMs = Math.max(1, Math.min(60, minutes)) * 60000L;
        // Per-widget keys hold the new length, a stopped timer and a full remaining time; apply()
        // changes the in-memory preferences immediately and writes to disk asynchronously.
        getSharedPreferences("PomodoroWidgetPrefs", MODE_PRIVATE).edit()
                .putLong("pomodoro_session_ms_" + widgetId, sessionMs)
                .putBoolean("pomodoro_running_" + widgetId, false)
                .putLong("pomodoro_remaining_" + widgetId, sessionMs)
                .apply();
        // Pushes a fresh widget layout now, using the widget's current options, so the change is
        // visible at once.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        PomodoroWidget.updateWidget(this, appWidgetManager, widgetId,
                appWidgetManager.getAppWidgetOptions(widgetId));

        Intent resultValue = new Intent();
        resultValue.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Overrides the cancelled result from onCreate, so the host keeps the widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
