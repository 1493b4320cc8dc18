/*
 * Configuration screen for a CustomQuotesWidgetR instance; it works like
 * CustomQuotesConfigActivity but stores under keys prefixed CustomQuotesWidgetR_, so the two
 * widget types keep separate data even for the same id. onCreate reads the id, loads quotes, sort
 * order and interval from the default SharedPreferences, and wires the list, slider, switch and
 * buttons, giving the helper classes this activity and mode 1 or DEFAULT_INDEX. saveAndFinish
 * sorts and persists the edited fields, redraws the widget, schedules rotation and returns
 * RESULT_OK with the id.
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
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.BaseActivity;
import unnamed.CheckChangeHandler;
import unnamed.NamedValue;
import unnamed.QuoteDialogClickListener2;
import unnamed.ReorderSwipeCallback;
import unnamed.SliderValueListener;
import unnamed.WidgetItemAdapter;

/**
 * Config Activity for the CustomQuotesWidgetR widget.
 */
public class CustomQuotesConfigActivityR extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Starts invalid, so a launch without extras finishes in onCreate.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public ArrayList<NamedValue> quotes = new ArrayList<>();
    public WidgetItemAdapter adapter;

    // Config State
    public boolean sortAscending = true;
    public int intervalMinutes = 60;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_quotes_config);

        // 1. Get Widget ID
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // 2. Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.custom_quotes_config_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 3. Load Data
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each widget id has a count key plus quote and author keys indexed from 0. Widget 3 with
        // one quote uses CustomQuotesWidgetR_quotes_count_3 = 1, CustomQuotesWidgetR_quote_3_0 and
        // CustomQuotesWidgetR_author_3_0. Missing text loads as an empty string.
        int count = prefs.getInt("CustomQuotesWidgetR_quotes_count_" + appWidgetId, 0);
        ArrayList<NamedValue> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String quote = prefs.getString("CustomQuotesWidgetR_quote_" + appWidgetId + "_" + i, "");
            String author = prefs.getString("CustomQuotesWidgetR_author_" + appWidgetId + "_" + i, "");
            list.add(new NamedValue(quote, author));
        }
        // Replaced before the adapter is created, so the adapter receives the loaded list.
        quotes = list;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        sortAscending = settings.getBoolean("CustomQuotesWidgetR_sort_order_" + appWidgetId, true);
        intervalMinutes = settings.getInt("CustomQuotesWidgetR_interval_" + appWidgetId, 60);

        RecyclerView recyclerView = findViewById(R.id.quotesRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Mode 1 goes to the adapter, the touch callback and the slider listener here, while
        // CustomQuotesConfigActivity passes 0 to the same classes.
        adapter = new WidgetItemAdapter(this, quotes, 1);
        recyclerView.setAdapter(adapter);

        // Attach item touch handling to the list
        ReorderSwipeCallback callback = new ReorderSwipeCallback(this, 1);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 4. Setup Components
        FloatingActionButton fab = findViewById(R.id.addQuoteFab);
        // The add button and the save button share QuoteDialogClickListener2 and differ only in
        // the second argument.
        fab.setOnClickListener(new QuoteDialogClickListener2(this, DEFAULT_INDEX));

        setupIntervalSlider();

        MaterialSwitch sortSwitch = findViewById(R.id.sortOrderSwitch);
        sortSwitch.setChecked(sortAscending);
        sortSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 8));

        Button saveBtn = findViewById(R.id.saveButton);
        saveBtn.setOnClickListener(new QuoteDialogClickListener2(this, 1));
    }

    /**
     * Sets the range before the value, so the stored interval lands within 30 to 1440 minutes. It
     * writes the label before attaching the listener, which only fires on later changes.
     */
    private void setupIntervalSlider() {
        Slider slider = findViewById(R.id.intervalSlider);
        TextView text = findViewById(R.id.intervalText);

        slider.setValueFrom(30.0f);
        slider.setValueTo(1440.0f);
        slider.setValue(intervalMinutes);
        updateIntervalText(text, intervalMinutes);

        slider.addOnChangeListener(new SliderValueListener(this, text, 1));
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
        // 1. Save Data, with the quotes sorted in the chosen order
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Sorts quotes in place, so indices 0 to size-1 are written in the chosen order;
        // Collections.sort requires NamedValue to be Comparable.
        if (sortAscending) {
            Collections.sort(quotes);
        } else {
            Collections.sort(quotes, Collections.reverseOrder());
        }
        editor.putBoolean("CustomQuotesWidgetR_sort_order_" + appWidgetId, sortAscending);
        editor.putInt("CustomQuotesWidgetR_interval_" + appWidgetId, intervalMinutes);
        // Readers stop at this count, so when the list shrinks, leftover keys at higher indices
        // stay stored but unread.
        editor.putInt("CustomQuotesWidgetR_quotes_count_" + appWidgetId, quotes.size());
        for (int i = 0; i < quotes.size(); i++) {
            NamedValue entry = quotes.get(i);
            editor.putString("CustomQuotesWidgetR_quote_" + appWidgetId + "_" + i, entry.name);
            editor.putString("CustomQuotesWidgetR_author_" + appWidgetId + "_" + i, entry.value);
        }
        // The rotation position restarts at 0, since sorting and edits renumbered the quotes.
        editor.putInt("CustomQuotesWidgetR_current_index_" + appWidgetId, 0);
        // apply changes the in-memory preferences immediately, so updateWidget below reads the
        // values just written.
        editor.apply();

        // 2. Update Widget UI
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Draws now with the saved data; scheduleQuoteUpdate then sets up later rotation for the
        // same id.
        CustomQuotesWidgetR.updateWidget(
                this,
                appWidgetManager,
                appWidgetId,
                appWidgetManager.getAppWidgetOptions(appWidgetId)
        );

        // 3. Schedule Updates
        CustomQuotesWidgetR.scheduleQuoteUpdate(appWidgetId, this);

        // 4. Return Result
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        Toast.makeText(this, R.string.widget_updated, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 30 minutes shows via interval_minutes. 180 divides evenly into 3 and uses interval_hours.
     * 150 leaves 30 minutes over and uses interval_hours_minutes with 2.5.
     */
    public final void updateIntervalText(TextView textView, int minutes) {
        if (minutes < 60) {
            textView.setText(getString(R.string.interval_minutes, minutes));
        } else {
            float hours = minutes / 60f;
            if (minutes % 60 == 0) {
                textView.setText(getString(R.string.interval_hours, (int) hours));
            } else {
                textView.setText(getString(R.string.interval_hours_minutes, hours));
            }
        }
    }
}
