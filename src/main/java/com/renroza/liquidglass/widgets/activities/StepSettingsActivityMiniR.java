/*
 * Edits the step target for a mini widget using the same preference keys, target_enabled_7 and
 * target_steps_7, as StepSettingsActivityMini, so both screens read and show one shared setting
 * regardless of widget id. onCreate reads and logs the widget id and finishes when it is missing.
 * With an id, it sets the OK result before inflating the layout. It then restores the switch (on
 * by default) and the target (7000 by default), and wires the switch and save listeners, each
 * given this activity. Back only logs, then defers to the default handling.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.InsetsHelper;
import unnamed.StepSettingsSwitchListener;
import unnamed.ViewClickDispatcher2;
import unnamed.WidgetHelper;

/**
 * Target settings activity for the mini step widget.
 * The OK result is set up front, so the widget is added even when the user leaves without saving.
 */
public class StepSettingsActivityMiniR extends Activity {

    /**
     * Alias for the platform's invalid-id sentinel, used as the field default and as the
     * missing-id test.
     */
    public static final int NO_WIDGET = android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID;
    
    public int widgetId = NO_WIDGET;
    public MaterialSwitch targetSwitch;
    public TextInputLayout inputLayout;
    public EditText editText;
    public MaterialDivider divider;
    public Button saveButton;
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get widget ID provided by the calling activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID,
                    android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // Logged before the check, so an invalid or absent id also shows up in the log under this
        // class's name.
        WidgetHelper.logDebug(new StringBuilder("onCreate - Widget ID: "), widgetId, "StepSettingsActivityMiniR");

        // If widget ID is invalid, close the activity
        if (widgetId == NO_WIDGET) {
            // Returns before the layout is set, so nothing is inflated for an id-less launch.
            finish();
            return;
        }

        // Prepare result intent
        Intent resultValue = new Intent();
        resultValue.putExtra(
                android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetId
        );
        // Comes after the id check, so an id-less launch ends with the default canceled result
        // rather than OK.
        setResult(RESULT_OK, resultValue);

        // Inflation waits until the id is valid. All view lookups below need it to have run.
        setContentView(R.layout.activity_step_settings);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsHelper(14));

        // Initialize SharedPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Initialize UI elements
        targetSwitch = findViewById(R.id.target_switch);
        inputLayout = findViewById(R.id.target_input_layout);
        editText = findViewById(R.id.target_edit_text);
        divider = findViewById(R.id.divider);
        saveButton = findViewById(R.id.save_button);

        // Load target settings
        boolean isEnabled = prefs.getBoolean("target_enabled_7", true);
        // Restored before the toggle listener is attached, so this setChecked does not fire it.
        targetSwitch.setChecked(isEnabled);
        // Called with the field empty, so when enabled it briefly holds "7000" until the stored
        // target below replaces it. For example, a stored 12000 replaces it.
        setTargetSectionVisible(isEnabled);

        // A disabled target leaves the field empty, so switching it on later falls back to 7000 in
        // setTargetSectionVisible.
        if (isEnabled) {
            int currentTarget = prefs.getInt("target_steps_7", 7000);
            editText.setText(String.valueOf(currentTarget));
        }

        // Set up target toggle listener
        targetSwitch.setOnCheckedChangeListener(new StepSettingsSwitchListener(this, 10));

        // Set up save button
        saveButton.setOnClickListener(new ViewClickDispatcher2(15, this));
    }
    
    /**
     * Adds a log line only. The OK result from onCreate is untouched, so the default back handling
     * returns it.
     */
    @Override
    public final void onBackPressed() {
        Log.d("StepSettingsActivityMiniR", "Back pressed - widget will still be added");
        super.onBackPressed();
    }
    
    /**
     * Shows or hides the target section.
     */
    public final void setTargetSectionVisible(boolean visible) {
        // Showing makes the input and divider visible and focuses the field. Hiding sets both to
        // GONE so they take no space.
        if (visible) {
            inputLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            editText.requestFocus();
            // Fills 7000 only into an empty field and selects it so the first keystroke overwrites
            // it. Existing text is kept.
            if (editText.getText().toString().isEmpty()) {
                editText.setText("7000");
                editText.selectAll();
            }
        } else {
            inputLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }
}
