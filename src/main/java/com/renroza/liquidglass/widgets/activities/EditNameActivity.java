/*
 * Lets the user edit the owner name stored under "ownerName" in the private "OwnerWidgetPrefs"
 * file. The field starts with the stored name, or with the default_owner_name string, and saving
 * is left to MultiActionClickListener, which receives the same field and preferences.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.textfield.TextInputEditText;

import unnamed.BaseActivity;
import unnamed.MultiActionClickListener;

public class EditNameActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);

        TextInputEditText nameInput = findViewById(R.id.nameInput);
        Button saveButton = findViewById(R.id.saveButton);

        SharedPreferences prefs = getSharedPreferences("OwnerWidgetPrefs", MODE_PRIVATE);
        // The default string appears only when no name has been saved yet.
        String currentName = prefs.getString("ownerName", getString(R.string.default_owner_name));
        nameInput.setText(currentName);

        saveButton.setOnClickListener(new MultiActionClickListener(this, nameInput, prefs));
    }
}
