/*
 * Lets the user view, add and edit birthdate entries that are stored per widget id. onCreate reads
 * the widget id from the launching intent and sets an OK result that carries it. It then wires the
 * list, the add button and back handling, and loads that id's stored persons into the shared
 * persons list. showEditDialog builds an add-or-edit dialog and passes one single-element millis
 * array to both the date field's click listener and the dialog's show listener, so both hold the
 * same array. The helper objects receive this activity and the selector 0.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BirthdatePerson;
import com.renroza.liquidglass.widgets.helper.BirthdateStore;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.AgeTrackerDialogListener;
import unnamed.AppDialog;
import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.DialogCancelListener;
import unnamed.MultiActionClickListener;
import unnamed.MultiTypeAdapter;
import unnamed.ViewClickDispatcher;

public class AgeTrackerConfigActivity extends BaseActivity {

    public static final int DEFAULT_ID = 0;

    /**
     * Keeps INVALID_APPWIDGET_ID when the intent has no extras or no EXTRA_APPWIDGET_ID. The same
     * value goes into the result intent and is used as the key for loading persons.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * True only when the launching action is ACTION_APPWIDGET_CONFIGURE. A null action gives
     * false, because equals is called on the constant.
     */
    public boolean isConfigureAction = false;

    public TextView emptyView;

    public MultiTypeAdapter adapter;
    /**
     * Cleared and refilled from BirthdateStore in onCreate, and read by index in showEditDialog.
     * Being final, the reference never changes after construction.
     */
    public final ArrayList<BirthdatePerson> persons = new ArrayList<>();

    /**
     * Gives day, short month name and four-digit year in the default locale, e.g. "05 Mar 1990" in
     * English. SimpleDateFormat is not thread-safe, and this shared instance is used only inside
     * showEditDialog.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_age_tracker_config);

        Intent getIntent = getIntent();
        Bundle extras = getIntent.getExtras();
        // getExtras returns null when the intent carries no extras, so widgetId keeps its default.
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // Detect if launched by widget config flow
        isConfigureAction = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent.getAction());

        // Set RESULT_OK by default
        Intent result = new Intent();
        // The result is set before any UI work. Unless a later setResult replaces it, finishing
        // the activity by any route returns RESULT_OK with this widget id.
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, result);

        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this, 0));

        // Views
        emptyView = findViewById(R.id.empty_view);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built from the activity and a selector, not from the list itself, so it
        // is told about list changes through notify calls.
        adapter = new MultiTypeAdapter(this, 0);
        recyclerView.setAdapter(adapter);

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new ViewClickDispatcher(0, this));

        // Load saved data
        persons.clear();
        // Runs even when widgetId is still INVALID_APPWIDGET_ID, in which case that value is the
        // lookup key.
        persons.addAll(BirthdateStore.getPersons(this, widgetId));
        // A full refresh is needed because the whole list was replaced rather than changed item by
        // item.
        adapter.notifyDataSetChanged();

        // findViewById returns null when the layout lacks the id. Otherwise the empty label shows
        // only while no persons are loaded.
        if (emptyView != null) {
            emptyView.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A valid index (0..size-1) preloads that person. Any negative index, e.g. -1, opens an empty
     * "Add Birthdate" dialog. An index of size or more is titled "Edit Birthdate" but starts
     * empty, because the title checks only index >= 0.
     */
    public final void showEditDialog(int index) {

        // With a null parent, the root layout params of the dialog layout are not applied.
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_add_birthdate, null);

        TextInputEditText etName = dialogView.findViewById(R.id.et_name);
        TextInputEditText etDate = dialogView.findViewById(R.id.et_birthdate);

        // Preload existing data (EDIT mode)
        final long[] selectedBirthdateMillis = {0L};

        // The millis are kept in a one-element array so one mutable holder can be passed to the
        // listeners below; 0 stands for no date. For example, index 2 with three persons loads the
        // third one.
        if (index >= 0 && index < persons.size()) {
            BirthdatePerson p = persons.get(index);
            etName.setText(p.name);
            selectedBirthdateMillis[0] = p.birthdateMillis;

            // A stored value of 0 or less leaves the date field blank.
            if (selectedBirthdateMillis[0] > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(selectedBirthdateMillis[0]);
                etDate.setText(dateFormat.format(cal.getTime()));
            }
        }

        // Unfocusable but clickable, so the field never takes keyboard input and taps go to the
        // click listener.
        etDate.setFocusable(false);
        etDate.setClickable(true);
        etDate.setOnClickListener(new MultiActionClickListener(0, this, selectedBirthdateMillis, etDate));

        String title = (index >= 0) ? "Edit Birthdate" : "Add Birthdate";

        // Create dialog
        AlertDialogBuilder builder = new AlertDialogBuilder(this, 0);
        AlertParams params = builder.params;
        params.title = title;
        params.view = dialogView;
        // Save is registered with a null listener. The show listener attached below receives the
        // index, the dialog, the name field and the millis array.
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Cancel", new DialogCancelListener(0));
        AppDialog dialog = builder.create();

        // Set before show() so that it runs on the first showing.
        dialog.setOnShowListener(new AgeTrackerDialogListener(index, 0, dialog, this, etName, selectedBirthdateMillis));

        dialog.show();
    }
}
