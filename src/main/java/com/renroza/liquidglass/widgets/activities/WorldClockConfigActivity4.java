/*
 * Lets the user choose four locations for one world clock widget and stores them under keys that
 * include the widget id. onCreate reads the id from the launching intent. A loop over four slots
 * then looks up each slot's views from the parallel id arrays and attaches per-slot listeners, and
 * a second loop restores each field's full location text. Slot numbers 0 to 3 index every per-slot
 * array directly. onLookupFinished saves once pendingLookups is no longer positive, writing name,
 * time zone and full name for each slot, redrawing the widgets and returning RESULT_OK.
 */
package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActionClickListener;
import unnamed.LocationCallbackHandler;
import unnamed.ShowNoLocationRunnable4;
import unnamed.ScrollToCardFocusListener;
import unnamed.PermissionChecker;
import unnamed.SuggestionClickListener;
import unnamed.ClickHandler2;
import unnamed.IndexedTextWatcher;
import unnamed.BaseActivity;
import unnamed.InsetsHelper;
import unnamed.PermissionRequestContract;
import unnamed.WidgetBackCallback;
import unnamed.InsetsListener;
import unnamed.ActionDispatcher;

public class WorldClockConfigActivity4 extends BaseActivity {

    /**
     * Remains INVALID_APPWIDGET_ID unless the intent provides an id; onCreate finishes at once in
     * that case.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The six id arrays are parallel by slot and must each hold four entries, since onCreate's
     * loop reads indices 0 to 3 from all of them.
     */
    public static final int[] editTextIds = {R.id.location1_edit_text,
            R.id.location2_edit_text,
            R.id.location3_edit_text,
            R.id.location4_edit_text};
    public static final int[] suggestionsListIds = {R.id.suggestions1_list_view,
            R.id.suggestions2_list_view,
            R.id.suggestions3_list_view,
            R.id.suggestions4_list_view};
    public static final int[] locationButtonIds = {R.id.location1_button,
            R.id.location2_button,
            R.id.location3_button,
            R.id.location4_button};
    public static final int[] progressBarIds = {R.id.progress_bar1,
            R.id.progress_bar2,
            R.id.progress_bar3,
            R.id.progress_bar4};
    public static final int[] suggestionsCardIds = {R.id.suggestions1_card,
            R.id.suggestions2_card,
            R.id.suggestions3_card,
            R.id.suggestions4_card};
    public static final int[] locationCardIds = {R.id.location1_card,
            R.id.location2_card,
            R.id.location3_card,
            R.id.location4_card};
    /**
     * View arrays filled in onCreate, indexed by the same slot as the id arrays.
     */
    public final EditText[] editTexts = new EditText[4];
    public final ListView[] suggestionsListViews = new ListView[4];
    public final ImageButton[] locationButtons = new ImageButton[4];
    public final ProgressBar[] progressBars = new ProgressBar[4];
    public final MaterialCardView[] suggestionsCards = new MaterialCardView[4];
    public final MaterialCardView[] locationCards = new MaterialCardView[4];
    public Button saveButton;
    public FusedLocationProviderClient locationClient;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public RequestQueue requestQueue;
    /**
     * Each slot gets its own list and adapter in onCreate, with the adapter wrapping that list.
     */
    public final ArrayList<String>[] suggestionsItems = new ArrayList[4];
    public final ArrayAdapter<String>[] suggestionsAdapters = new ArrayAdapter[4];
    /**
     * Raised for one slot only while that slot's field text is set programmatically.
     */
    public final boolean[] suppressTextWatcher = new boolean[4];
    public int activeIndex = 0;
    /**
     * Results per slot; slot i is saved under location number i + 1.
     */
    public final String[] locationNames = new String[4];
    public final String[] locationTimeZones = new String[4];
    public final String[] locationFullNames = new String[4];
    /**
     * Outstanding lookup count and whether any lookup has failed; both are consumed by
     * onLookupFinished.
     */
    public int pendingLookups = 0;
    public boolean lookupFailed = false;
    public final String[] selectedLocations = new String[4];
    /**
     * Registered at construction, before the activity starts, as registerForActivityResult
     * requires; the result goes to ActionDispatcher.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult
            (new PermissionRequestContract(3), new ActionDispatcher
                    (7, this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that any exit before a successful save reports a cancelled
        // configuration to the widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_world_clock_config4);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 13));
        InsetsHelper.setWindowInsetsListener(findViewById(R.id.main), new InsetsListener(2));
        requestQueue = Volley.newRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        saveButton = findViewById(R.id.save_button);
        // Wires one slot per pass; the view lookups come first because the listeners and adapter
        // are attached to those views.
        for (int slot = 0; slot < 4; slot++) {
            editTexts[slot] = findViewById(editTextIds[slot]);
            suggestionsListViews[slot] = findViewById(suggestionsListIds[slot]);
            locationButtons[slot] = findViewById(locationButtonIds[slot]);
            progressBars[slot] = findViewById(progressBarIds[slot]);
            suggestionsCards[slot] = findViewById(suggestionsCardIds[slot]);
            locationCards[slot] = findViewById(locationCardIds[slot]);
            editTexts[slot].setOnFocusChangeListener(new ScrollToCardFocusListener(this, slot, 0));
            suggestionsItems[slot] = new ArrayList<>();
            suggestionsAdapters[slot] = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestionsItems[slot]);
            suggestionsListViews[slot].setAdapter(suggestionsAdapters[slot]);
            editTexts[slot].addTextChangedListener(new IndexedTextWatcher(this, slot));
            suggestionsListViews[slot].setOnItemClickListener(new SuggestionClickListener(this, slot, 0));
            locationButtons[slot].setOnClickListener(new ActionClickListener(slot, 11, this));
        }
        // Text watchers are already attached at this point, so each setText below happens with
        // that slot's suppress flag raised.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Restore saved entries without triggering the text watchers.
        for (int loc = 0; loc < 4; loc++) {
            // Defaults come from WorldClockWidget4.cityDescriptions by slot, so that array needs
            // at least four entries. Example: slot 0 with widget id 42 reads
            // world_clock_location1_full4_42.
            String defaultCity = WorldClockWidget4.cityDescriptions[loc];
            String savedFullName = prefs.getString("world_clock_location" + (loc + 1) + "_full4_" + appWidgetId, defaultCity);
            suppressTextWatcher[loc] = true;
            editTexts[loc].setText(savedFullName);
            suppressTextWatcher[loc] = false;
            selectedLocations[loc] = savedFullName;
        }
        // The save button is wired last, after every field holds its restored text.
        saveButton.setOnClickListener(new ClickHandler2(4, this));
    }

    @Override
    public void onDestroy() {
        // The queue is null when onCreate finished early on a missing widget id; otherwise
        // stopping it halts processing of requests still queued.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Called by the permission launcher's callback (ActionDispatcher) once the location
     * permission has been granted: fetches the position for the active field.
     */
    public final void onLocationPermissionGranted() {
        fetchCurrentLocation();
    }

    public final void fetchCurrentLocation() {
        // activeIndex indexes progressBars directly, so it must be 0 to 3.
        ProgressBar progressBar = progressBars[activeIndex];
        progressBar.setVisibility(View.VISIBLE);
        // Rechecked because this method is also reached from the permission callback; without
        // access the bar is hidden again and no location is requested.
        if (PermissionChecker.check(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The cached last location may be null. Only the success listener is tied to this
        // activity's lifecycle; both listeners get the slot's progress bar.
        Task<Location> locationTask = locationClient.getLastLocation();
        locationTask.addOnSuccessListener(this, new LocationCallbackHandler(this, progressBar));
        locationTask.addOnFailureListener(new LocationCallbackHandler(this, progressBar));
    }

    /**
     * Example: with pendingLookups at 4, the first three calls only decrement. The fourth reaches
     * 0 and hides all bars, then shows the error toast if any call passed false, or saves
     * otherwise.
     */
    public final void onLookupFinished(boolean success) {
        if (!success) {
            lookupFailed = true;
        }
        // Save only once every pending lookup has reported back.
        pendingLookups--;
        if (pendingLookups > 0) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            progressBars[i].setVisibility(View.GONE);
        }
        if (lookupFailed) {
            Toast.makeText(this, "Error fetching location data. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Name and time zone keys come from WorldClockWidget4's builders. The full-name key is
        // built here with the same pattern onCreate reads, so those two strings must stay
        // identical.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        for (int i = 0; i < 4; i++) {
            editor.putString(WorldClockWidget4.buildNameKey(i, appWidgetId), locationNames[i]);
            editor.putString(WorldClockWidget4.buildTimeZoneKey(i, appWidgetId), locationTimeZones[i]);
            editor.putString("world_clock_location" + (i + 1) + "_full4_" + appWidgetId, locationFullNames[i]);
        }
        editor.apply();
        // Preferences are applied first, so the redraw sees the new values in memory; RESULT_OK
        // with the id then replaces the cancelled result.
        updateWidgets();
        Toast.makeText(this, "Locations saved successfully", Toast.LENGTH_SHORT).show();
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        // Runs ShowNoLocationRunnable4 on the main thread 500 ms after saving.
        main.postDelayed(new ShowNoLocationRunnable4(this, 1), 500);
    }

    public final void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Redraws the configured widget, then all of the provider's widgets, which normally
        // include it again, and finally broadcasts ACTION_APPWIDGET_UPDATE with those ids to
        // WorldClockWidget4.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WorldClockWidget4.updateWidget(this, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new android.content.ComponentName(this, WorldClockWidget4.class));
        for (int id : allWidgetIds) {
            WorldClockWidget4.updateWidget(this, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
        }
        Intent refreshIntent = new Intent(this, WorldClockWidget4.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        sendBroadcast(refreshIntent);
    }
}
