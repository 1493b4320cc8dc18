/*
 * Lets the user set a name and pick an installed app for one widget instance. onCreate collects
 * the launchable apps, sorts them, and fills the dropdown with a "No App Selected" entry followed
 * by the app labels. It then restores the saved name and package from "NameWithAppWidgetPrefs"
 * under keys suffixed with the widget id. The dropdown item listener and both button listeners are
 * handed this activity and work through its public appEntries, selectedPackage and view fields.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import unnamed.NameComparator;
import unnamed.WidgetHelper;
import unnamed.NameWithAppButtonListener;
import unnamed.NameAppEntry;
import unnamed.Failures;
import unnamed.BaseActivity;
import unnamed.InsetsHelper;
import unnamed.ViewPropertyStore;
import unnamed.ItemClickListener;

public class PersonalizeNameWithAppActivity extends BaseActivity {

    public static final int UNSET_VALUE = 0;

    public TextInputEditText nameEditText;
    public AutoCompleteTextView appSelector;
    public MaterialButton saveButton;
    public MaterialButton cancelButton;

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public ArrayList<NameAppEntry> appEntries;
    public String selectedPackage = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_name_with_app);

        // Cancelled by default, so any exit that does not set another result reports cancellation.
        setResult(RESULT_CANCELED);

        View mainContainer = findViewById(R.id.main);
        Failures insetsListener = new Failures(2);
        // Reading the store makes sure its class is initialised first
        WeakHashMap viewMap = ViewPropertyStore.viewMap;
        // The insets listener is attached to the root view before the other views are looked up.
        InsetsHelper.setInsetsListener(mainContainer, insetsListener);

        nameEditText = findViewById(R.id.name_edit_text);
        appSelector = findViewById(R.id.app_selector);
        saveButton = findViewById(R.id.save_button);
        cancelButton = findViewById(R.id.cancel_button);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without extras the id stays invalid, so the activity shows a toast and closes before
        // loading apps or preferences.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, "Widget ID not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        appEntries = new ArrayList<>();
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> installed = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // Only packages with a launch intent are kept, which drops installed packages that have no
        // launcher entry; each kept app is stored with its loaded label and package name.
        for (ApplicationInfo info : installed) {
            if (pm.getLaunchIntentForPackage(info.packageName) != null) {
                String name = info.loadLabel(pm).toString();
                NameAppEntry newEntry = new NameAppEntry();
                newEntry.appName = name;
                newEntry.packageName = info.packageName;
                appEntries.add(newEntry);
            }
        }
        Collections.sort(appEntries, new NameComparator(14));

        List<String> appNames = new ArrayList<>();
        // The placeholder sits at adapter position 0, so adapter position p holds appEntries entry
        // p-1.
        appNames.add("No App Selected");
        for (NameAppEntry entry : appEntries)
            appNames.add(entry.appName);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                appNames);
        appSelector.setAdapter(adapter);

        appSelector.setOnItemClickListener(new ItemClickListener(this, 6));

        SharedPreferences prefs = getSharedPreferences("NameWithAppWidgetPrefs", MODE_PRIVATE);
        String savedName = WidgetHelper.getIndexedString(new StringBuilder("nametext_"), appWidgetId, prefs, "Your Name");
        String savedPackage = WidgetHelper.getIndexedString(new StringBuilder("apppackage_"), appWidgetId, prefs, "");

        nameEditText.setText(savedName);
        selectedPackage = savedPackage;

        // A saved package is shown by its label only if it is still in the launchable list;
        // otherwise the selector text stays as it was while selectedPackage keeps the saved value.
        if (!selectedPackage.isEmpty()) {
            for (NameAppEntry entry : appEntries) {
                if (entry.packageName.equals(selectedPackage)) {
                    // Passing false sets the text without filtering, so the dropdown is not opened
                    // by this call.
                    appSelector.setText(entry.appName, false);
                    break;
                }
            }
        } else {
            // An empty saved package shows the placeholder text.
            appSelector.setText("No App Selected", false);
        }

        cancelButton.setOnClickListener(new NameWithAppButtonListener(this, 0));

        saveButton.setOnClickListener(new NameWithAppButtonListener(this, 1));
    }
}
