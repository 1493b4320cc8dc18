/*
 * Step-target settings screen using the keys "target_enabled_r" and "target_steps_r". onCreate
 * inflates the layout and applies insets, copies the stored flag into the switch and, when it is
 * set, the stored target into the text field, then registers a switch listener and a save-button
 * listener, each created with this activity. updateTargetVisibility decides whether the target
 * input shows.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.AutoCloseFallback;
import unnamed.InsetsHelper;
import unnamed.StepSettingsSwitchListener;
import unnamed.ViewClickDispatcher2;

public class StepSettingsActivityR2 extends Activity {
    /**
     * Visibility value for setVisibility; 0 matches View.VISIBLE.
     */
    public static final int ZERO = 0;
    public SharedPreferences preferences;
    public MaterialSwitch targetSwitch;
    public TextInputLayout targetInputLayout;
    public EditText targetEditText;
    public Button saveButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_settings);
        View main = findViewById(R.id.main);
        InsetsHelper.applyInsets(main,new AutoCloseFallback(16));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        targetSwitch = (MaterialSwitch) findViewById(R.id.target_switch);
        targetInputLayout = (TextInputLayout) findViewById(R.id.target_input_layout);
        targetEditText = (EditText) findViewById(R.id.target_edit_text);
        saveButton = (Button) findViewById(R.id.save_button);

        // Reads false when the key was never written, so the target starts disabled.
        boolean enabled = preferences.getBoolean("target_enabled_r", false);
        // Precedes setOnCheckedChangeListener, so the listener does not see this restore.
        targetSwitch.setChecked(enabled);
        updateTargetVisibility(enabled);
        // The saved target replaces the placeholder just written by updateTargetVisibility; a
        // missing value yields 10000.
        if (enabled) {
            int target = preferences.getInt("target_steps_r", 10000);
            targetEditText.setText(String.valueOf(target));
        }

        targetSwitch.setOnCheckedChangeListener(new StepSettingsSwitchListener(this,12));
        saveButton.setOnClickListener(new ViewClickDispatcher2(17,this));
    }


    /**
     * On true: visible, focused, and an empty field becomes "10000" with the text selected for
     * easy replacement. On false: GONE, freeing the space. Non-empty text is never changed here.
     */
    public final void updateTargetVisibility(boolean visible) {
        if (visible) {
            targetInputLayout.setVisibility(ZERO);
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
