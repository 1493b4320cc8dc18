/*
 * Edits a daily step target for one widget, stored in default SharedPreferences under keys ending
 * in 14. onCreate needs a widget id in the launch extras and finishes without it. With an id, it
 * sets an OK result carrying that id before building the UI. It then restores the switch (on by
 * default) and the saved target (7000 by default), and only then wires the switch and save
 * listeners, each given this activity. setTargetSectionVisible shows or hides the input and the
 * divider together.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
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

import unnamed.InsetsHelper;
import unnamed.StepSettingsSwitchListener;
import unnamed.ViewClickDispatcher2;

public class StepSettingsActivity8 extends Activity {

    /**
     * Alias for the platform's invalid-id sentinel, used as both the field default and the
     * missing-id test.
     */
    public static final int NO_WIDGET = AppWidgetManager.INVALID_APPWIDGET_ID;
    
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
        setContentView(R.layout.activity_step_settings);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsHelper(11));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    NO_WIDGET
            );
        }

        // Covers both missing extras and extras without the id key.
        if (widgetId == NO_WIDGET) {
            finish();
            return;
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetId
        );
        // Follows the id check, so an id-less launch ends with the default canceled result. After
        // this, any exit returns OK with this id unless a later setResult replaces it.
        setResult(RESULT_OK, resultValue);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        targetSwitch = findViewById(R.id.target_switch);
        inputLayout = findViewById(R.id.target_input_layout);
        editText = findViewById(R.id.target_edit_text);
        divider = findViewById(R.id.divider);
        saveButton = findViewById(R.id.save_button);

        boolean isEnabled = prefs.getBoolean("target_enabled_14", true);
        targetSwitch.setChecked(isEnabled);
        // Runs before the stored target is loaded, so an enabled target first shows "7000" and is
        // then overwritten. For example, a stored 11000 replaces it.
        setTargetSectionVisible(isEnabled);

        // A disabled target leaves the field blank, so enabling it later goes through the 7000
        // default in setTargetSectionVisible.
        if (isEnabled) {
            int currentTarget = prefs.getInt("target_steps_14", 7000);
            editText.setText(String.valueOf(currentTarget));
        }

        // Set only after setChecked, so the initial restore does not fire the listener.
        targetSwitch.setOnCheckedChangeListener(new StepSettingsSwitchListener(this, 7));

        saveButton.setOnClickListener(new ViewClickDispatcher2(12, this));
    }

    /**
     * Shows or hides the input layout and divider together, and focuses the field when showing.
     */
    public final void setTargetSectionVisible(boolean visible) {
        if (visible) {
            inputLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            editText.requestFocus();

            String current = editText.getText().toString();

            // Fills 7000 only into a blank field and selects it so the first keystroke replaces
            // it. Existing text stays.
            if (current.isEmpty()) {
                editText.setText("7000");
                editText.selectAll();
            }
        } else {
            inputLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }
}
