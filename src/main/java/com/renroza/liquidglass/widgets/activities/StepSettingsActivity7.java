/*
 * Lets the user turn a step target on or off and edit it, stored in default SharedPreferences
 * under keys ending in 11, with off and 10000 as defaults. onCreate reads no widget id and sets no
 * result, so it opens the same way with or without launch extras. The switch state is restored
 * first, then the target value, and only then are the switch and save listeners attached, each
 * given this activity. setTargetSectionVisible shows or hides only the input layout.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.InsetsHelper;
import unnamed.StepSettingsSwitchListener;
import unnamed.ViewClickDispatcher2;

public class StepSettingsActivity7 extends Activity {

    public static final int NO_WIDGET = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    public MaterialSwitch targetSwitch;
    public TextInputLayout inputLayout;
    public EditText editText;
    public Button saveButton;
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_settings);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsHelper(10));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        targetSwitch = findViewById(R.id.target_switch);
        inputLayout = findViewById(R.id.target_input_layout);
        editText = findViewById(R.id.target_edit_text);
        saveButton = findViewById(R.id.save_button);

        boolean isEnabled = prefs.getBoolean("target_enabled_11", false);
        targetSwitch.setChecked(isEnabled);
        // Called while the field is empty, so when enabled it first gets "10000" and is then
        // replaced by the stored value below. For example, a stored 6000 replaces it.
        setTargetSectionVisible(isEnabled);

        // Off is the default here, so on first use the field stays blank until the switch is
        // turned on.
        if (isEnabled) {
            int currentTarget = prefs.getInt("target_steps_11", 10000);
            editText.setText(String.valueOf(currentTarget));
        }

        // Attached after setChecked, so restoring the saved state does not fire the listener.
        targetSwitch.setOnCheckedChangeListener(new StepSettingsSwitchListener(this, 6));

        saveButton.setOnClickListener(new ViewClickDispatcher2(11, this));
    }

    public final void setTargetSectionVisible(boolean visible) {
        if (visible) {
            inputLayout.setVisibility(View.VISIBLE);

            editText.requestFocus();

            String current = editText.getText().toString();

            // Only an empty field gets 10000, fully selected so typing replaces it. A loaded or
            // typed value is kept.
            if (current.isEmpty()) {
                editText.setText("10000");
                editText.selectAll();
            }
        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }
}
