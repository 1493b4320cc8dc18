/*
 * Configures one quotes widget instance: its quote list, rotation interval and sort order.
 * onCreate reads the id from the intent, loads that instance's values from the default
 * SharedPreferences under keys ending in the id, and wires the list, slider, switch, add button
 * and save button, each helper receiving this activity. The fields quotes, sortAscending and
 * intervalMinutes hold the edited state. saveAndFinish, also reachable from the toolbar save
 * action, sorts and writes that state back, redraws the widget, schedules rotation and returns
 * RESULT_OK. appWidgetId must be set by onCreate before saveAndFinish runs, since every key and
 * the redraw use it.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.BaseActivity;
import unnamed.CheckChangeHandler;
import unnamed.CustomQuotesClickListener;
import unnamed.NamedEntry;
import unnamed.ReorderSwipeCallback;
import unnamed.SliderValueListener;
import unnamed.WidgetItemAdapter;

/**
 * Activity for configuring the Custom Quotes Widget:
 * the list of quotes, the rotation interval and the sort order.
 */
public class CustomQuotesConfigActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Starts at 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so an intent without extras
     * leads to the early finish in onCreate.
     */
    public int appWidgetId = 0;

    // Data collections
    public ArrayList<NamedEntry> quotes = new ArrayList<>();
    public WidgetItemAdapter adapter;
    public boolean sortAscending = true;
    /**
     * Only a fallback; onCreate replaces it with the stored value, which also defaults to 60.
     */
    public int intervalMinutes = 60; // Default to 60 minutes

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_quotes_config);

        // Set RESULT_CANCELED by default so if the user backs out, the widget is not created
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Initialize UI components
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.custom_quotes_config_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Load quotes from prefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Quotes are stored as a count plus one quote key and one author key per index. For widget
        // 7 with two quotes that is customquoteswidget_quotes_count_7 = 2, then
        // customquoteswidget_quote_7_0, customquoteswidget_author_7_0,
        // customquoteswidget_quote_7_1 and customquoteswidget_author_7_1. A missing key gives an
        // empty string, and a count of 0 gives an empty list.
        int count = prefs.getInt("customquoteswidget_quotes_count_" + appWidgetId, 0);
        ArrayList<NamedEntry> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String quote = prefs.getString("customquoteswidget_quote_" + appWidgetId + "_" + i, "");
            String author = prefs.getString("customquoteswidget_author_" + appWidgetId + "_" + i, "");
            list.add(new NamedEntry(quote, author));
        }
        // Assigned before the adapter is built, so the adapter is given this loaded list rather
        // than the empty initial one.
        quotes = list;

        // Load sort order preference
        sortAscending = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("customquoteswidget_sort_order_" + appWidgetId, true);

        // Load interval preference in minutes
        intervalMinutes = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("customquoteswidget_interval_" + appWidgetId, 60); // Default 60 minutes

        // Initialize RecyclerView
        RecyclerView quotesRecyclerView = findViewById(R.id.quotesRecyclerView);
        quotesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WidgetItemAdapter(this, quotes, 0);
        quotesRecyclerView.setAdapter(adapter);

        // Attach item touch handling to the list
        ReorderSwipeCallback callback = new ReorderSwipeCallback(this, 0);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(quotesRecyclerView);

        // Setup FAB for adding new quotes
        FloatingActionButton fab = findViewById(R.id.addQuoteFab);
        // The add button and the save button share CustomQuotesClickListener and differ only in
        // the second argument, DEFAULT_INDEX versus 1.
        fab.setOnClickListener(new CustomQuotesClickListener(this, DEFAULT_INDEX));

        // Setup Interval Slider
        Slider intervalSlider = findViewById(R.id.intervalSlider);
        TextView intervalText = findViewById(R.id.intervalText);

        // Set slider range from 30 minutes to 24 hours (1440 minutes)
        intervalSlider.setValueFrom(30.0f);
        intervalSlider.setValueTo(1440.0f);
        intervalSlider.setValue(intervalMinutes);

        // Fills the label once for the stored value; the listener added next only runs on later
        // changes.
        updateIntervalText(intervalText, intervalMinutes);
        intervalSlider.addOnChangeListener(new SliderValueListener(this, intervalText, DEFAULT_INDEX));

        // Setup Sort Order Switch
        MaterialSwitch sortOrderSwitch = findViewById(R.id.sortOrderSwitch);
        sortOrderSwitch.setChecked(sortAscending);
        sortOrderSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 7));

        // Setup Save Button
        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new CustomQuotesClickListener(this, 1));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom_quotes_config, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            saveAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void saveAndFinish() {
        // Save all preferences, with the quotes sorted in the chosen order
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Sorting happens in place on quotes, so the saved indices follow the chosen order. The
        // natural ordering of NamedEntry gives ascending order and Collections.reverseOrder gives
        // descending.
        if (sortAscending) {
            Collections.sort(quotes);
        } else {
            Collections.sort(quotes, Collections.reverseOrder());
        }
        editor.putBoolean("customquoteswidget_sort_order_" + appWidgetId, sortAscending);
        editor.putInt("customquoteswidget_interval_" + appWidgetId, intervalMinutes);
        // The count bounds what onCreate reads back. If the list shrank from 5 to 3, the stale
        // keys for indices 3 and 4 stay stored but are never loaded.
        editor.putInt("customquoteswidget_quotes_count_" + appWidgetId, quotes.size());
        for (int i = 0; i < quotes.size(); i++) {
            NamedEntry entry = quotes.get(i);
            editor.putString("customquoteswidget_quote_" + appWidgetId + "_" + i, entry.name);
            editor.putString("customquoteswidget_author_" + appWidgetId + "_" + i, entry.value);
        }
        // Resets the stored current index to 0, because the sort just renumbered the quotes and an
        // old position could now point at another quote or past the end.
        editor.putInt("customquoteswidget_current_index_" + appWidgetId, 0);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the widget redraw below already sees the new values.
        editor.apply();

        // Update Widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Redraws immediately with the saved values; scheduleQuoteUpdate then arranges later
        // rotation for this widget id.
        CustomQuotesWidget.updateWidgetViews(
                this,
                appWidgetManager,
                appWidgetId,
                appWidgetManager.getAppWidgetOptions(appWidgetId)
        );

        // Schedule updates
        CustomQuotesWidget.scheduleQuoteUpdate(appWidgetId, this);

        // Finish
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        Toast.makeText(this, R.string.widget_updated, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Chooses between three formats. 45 gives the minutes string with 45. For 120, 120 % 60 == 0,
     * so it gives the whole-hours string with 2. 90 leaves a remainder, so it gives the
     * fractional-hours string with 1.5. Because the slider starts at 30, the minutes branch covers
     * 30 to 59.
     */
    public final void updateIntervalText(TextView textView, int minutes) {
        if (minutes < 60) {
            // Show as minutes
            textView.setText(getString(R.string.interval_minutes, minutes));
        } else {
            // Show as hours
            float hours = minutes / 60f;
            if (minutes % 60 == 0) {
                // Whole hours
                textView.setText(getString(R.string.interval_hours, (int) hours));
            } else {
                // Fractional hours
                textView.setText(getString(R.string.interval_hours_minutes, hours));
            }
        }
    }

}
