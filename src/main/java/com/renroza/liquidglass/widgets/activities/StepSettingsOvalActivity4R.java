/*
 * Configures the daily step target for one app widget instance, using preference keys that end in
 * _5. onCreate requires a widget id in the intent extras and finishes if it is absent. Otherwise
 * it immediately sets a RESULT_OK result with the id, so any later exit counts as success. Saved
 * values from the default SharedPreferences drive the switch and, via setTargetVisible, the
 * visibility and content of the input field. The switch and save-button handlers, both given this
 * activity, are attached last.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import java.util.WeakHashMap;

import unnamed.InsetsHelper;
import unnamed.StepSettingsSwitchListener;
import unnamed.ViewClickDispatcher2;
import unnamed.ViewCompatCache;

public class StepSettingsOvalActivity4R extends Activity {
    public static final int DEFAULT_ID;
    /**
     * Initialised to the invalid id, so the check in onCreate catches an intent that carries no
     * id.
     */
    public int appWidgetId = android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID;

    public MaterialDivider divider;
    public MaterialSwitch targetSwitch;
    public TextInputLayout targetInputLayout;
    public EditText targetEditText;
    public Button saveButton;
    public SharedPreferences prefs;

    static {
        DEFAULT_ID = 0;
    }

    /**
     * Input and divider are always shown or hidden together. GONE frees their space in the layout.
     */
    public final void setTargetVisible(boolean visible) {
        if (visible) {
            targetInputLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            targetEditText.requestFocus();
            String currentValue = targetEditText.getText().toString();
            // The field keeps whatever it holds. Only when it is empty does it get 7000, selected
            // so the user can type over it.
            if (currentValue.isEmpty()) {
                targetEditText.setText("7000");
                targetEditText.selectAll();
            }
        } else {
            targetInputLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_settings);

        // Apply window insets to the root view
        View mainView = findViewById(R.id.main);
        InsetsHelper insetsListener = new InsetsHelper(20);
        WeakHashMap viewCache = ViewCompatCache.cache;
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            appWidgetId = extra.getInt("appWidgetId", android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // The return is needed because finish() does not end onCreate, and the views below would
        // otherwise be set up for no widget.
        if (appWidgetId == android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("appWidgetId", appWidgetId);
        setResult(RESULT_OK, result);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        targetSwitch = findViewById(R.id.target_switch);

        targetInputLayout = findViewById(R.id.target_input_layout);
        targetEditText = findViewById(R.id.target_edit_text);

        divider = findViewById(R.id.divider);
        saveButton = findViewById(R.id.save_button);

        // The defaults mean a first launch shows the target enabled at 7000. A disabled target
        // leaves the field empty.
        boolean enabled = prefs.getBoolean("target_enabled_5", true);
        targetSwitch.setChecked(enabled);
        setTargetVisible(enabled);
        if (enabled) {
            // Overwrites the 7000 that setTargetVisible wrote into the empty field. With no stored
            // value, the field still shows 7000.
            int saved = prefs.getInt("target_steps_5", 7000);
            targetEditText.setText(String.valueOf(saved));
        }

        // Attached after the saved state is applied, so setChecked does not trigger the switch
        // handler.
        targetSwitch.setOnCheckedChangeListener(new StepSettingsSwitchListener(this, 16));
        saveButton.setOnClickListener(new ViewClickDispatcher2(21, this));
    }


}
