/*
 * Settings screen for a step target: a switch shows or hides a numeric field, and Save stores the
 * switch state under target_enabled. When the switch is on and the text is not empty, Save also
 * stores the parsed value under target_steps, then sends an update broadcast to the
 * StepCounterWidget instances and closes the screen.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.InsetsHelper;
import unnamed.InsetsListener;

public class StepSettingsActivity extends Activity {
    public static final int zeroValue = 0;

    public SharedPreferences prefs;
    public MaterialSwitch targetSwitch;
    public TextInputLayout targetInputLayout;
    public EditText targetEditText;
    public Button saveButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_settings);
        View root = findViewById(R.id.main);
        InsetsHelper.setWindowInsetsListener(root, new InsetsListener(4));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        targetSwitch = findViewById(R.id.target_switch);
        targetInputLayout = findViewById(R.id.target_input_layout);
        targetEditText = findViewById(R.id.target_edit_text);
        saveButton = findViewById(R.id.save_button);

        // Load saved target settings
        boolean targetEnabled = prefs.getBoolean("target_enabled", false);
        targetSwitch.setChecked(targetEnabled);
        // This runs before the saved value is written, so an enabled target first receives the
        // 10000 default, which the next lines replace with the stored number.
        setTargetInputVisible(targetEnabled);

        if (targetEnabled) {
            int targetSteps = prefs.getInt("target_steps", 10000);
            targetEditText.setText(String.valueOf(targetSteps));
        }

        targetSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setTargetInputVisible(isChecked);
        });

        saveButton.setOnClickListener(v -> {
            boolean isEnabled = targetSwitch.isChecked();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("target_enabled", isEnabled);

            if (isEnabled) {
                String stepsStr = targetEditText.getText().toString();
                // Empty text leaves the previously stored target unchanged.
                if (!stepsStr.isEmpty()) {
                    int steps = Integer.parseInt(stepsStr);
                    editor.putInt("target_steps", steps);
                }
            }
            editor.apply();
            // Trigger widget update
            Intent updateIntent = new Intent(this, StepCounterWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] ids = appWidgetManager.getAppWidgetIds(new android.content.ComponentName(this, StepCounterWidget.class));
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(updateIntent);

            finish();
        });
    }

    /**
     * Showing the field focuses it and, when it is empty, fills in 10000 and selects it so typing
     * replaces the default; hiding the field keeps its text.
     */
    public final void setTargetInputVisible(boolean visible) {
        if (visible) {
            targetInputLayout.setVisibility(View.VISIBLE);
            targetEditText.requestFocus();

            if (targetEditText.getText().toString().isEmpty()) {
                targetEditText.setText("10000");
                targetEditText.selectAll();
            }
        } else {
            targetInputLayout.setVisibility(View.GONE);
        }
    }
}
