/*
 * Edits the name shown by one widget instance: onCreate reads the "nametext_" plus widget id entry
 * from "NameWidgetPrefs", falling back to "Your Name", puts it in the text field, and gives the
 * save and edit-shape buttons listeners that hold this activity.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import unnamed.NameEditButtonListener;
import unnamed.WidgetHelper;
import unnamed.BaseActivity;

public class PersonalizeNameActivityR2 extends BaseActivity {

    public static final int UNSET_VALUE = 0;

    public TextInputEditText nameEditText;
    public MaterialButton saveButton;
    public MaterialButton editShapeButton;

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_edit_activitys_r);

        // The result is set to cancelled first, so any exit that does not set another result
        // reports cancellation.
        setResult(RESULT_CANCELED);

        nameEditText = findViewById(R.id.name_edit_text);
        saveButton = findViewById(R.id.save_button);
        editShapeButton = findViewById(R.id.edit_shape_button);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // A missing extras bundle leaves the id at its invalid default, so the activity shows a
        // toast and closes.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, "Widget ID not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        SharedPreferences prefs = getSharedPreferences("NameWidgetPrefs",
                MODE_PRIVATE);
        String savedName = WidgetHelper.getIndexedString(new StringBuilder("nametext_"), appWidgetId, prefs, "Your Name");
        nameEditText.setText(savedName);

        saveButton.setOnClickListener(new NameEditButtonListener(this, 0));

        editShapeButton.setOnClickListener(new NameEditButtonListener(this, 1));
    }
}
