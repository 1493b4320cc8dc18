/*
 * Configures a three-location world clock widget and returns RESULT_OK only from the save path of
 * notifyValidated. onCreate first sets a cancelled result and closes at once when the intent
 * carries no widget id; otherwise it fills the three fields from per-widget preferences or
 * defaults and attaches helper listeners that receive the activity and an index. Searches queue
 * Volley GET requests that fill the chosen field's suggestion list, and position lookups go
 * through ensureLocationPermission and requestCurrentLocation. Saving is a countdown: each
 * finished lookup calls notifyValidated, which decrements pendingCount, and the call that drains
 * it writes names, time zones and full names to preferences, refreshes the widgets and sets the
 * result.
 */
package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget2R;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActionDispatcher;
import unnamed.CityResultCallback;
import unnamed.BaseActivity;
import unnamed.ContractStarter;
import unnamed.DispatchTask;
import unnamed.InsetsHelper;
import unnamed.InsetsListener;
import unnamed.LocationResultHandler;
import unnamed.PermissionHelper;
import unnamed.SaveCompleteRunnable;
import unnamed.SearchErrorListener;
import unnamed.TextInputWatcher;
import unnamed.TimeZoneFocusListener;
import unnamed.WidgetBackCallback;
import unnamed.WorldClock2RClickListener;
import unnamed.WorldClock2RItemClickListener;

/**
 * Views, adapters and save state are public fields for the listener classes; each of the three
 * fields has its own edit text, list, button, progress bar, cards, adapter and item list, chosen
 * by 1, 2 or 3 in progressBarFor and searchLocation.
 */
public class WorldClockConfigActivity2R extends BaseActivity {

    /**
     * The two arrays pair by position: 0 is London with Europe/London, 1 New York with
     * America/New_York, 2 Tokyo with Asia/Tokyo, given as IANA time zone ids.
     */
    public static final String[] DEFAULT_CITY_NAMES = {"London", "New York", "Tokyo"};
    public static final String[] DEFAULT_TIME_ZONES = {"Europe/London", "America/New_York", "Asia/Tokyo"};

    // Views
    public ScrollView scrollView;
    public EditText location1Edit, location2Edit, location3Edit;
    public ListView suggestions1List, suggestions2List, suggestions3List;
    public ImageButton location1Button, location2Button, location3Button;
    public ProgressBar progressBar1, progressBar2, progressBar3;
    public Button saveButton;
    public MaterialCardView location1Card, location2Card, location3Card;
    public MaterialCardView suggestions1Card, suggestions2Card, suggestions3Card;

    // Adapters
    public ArrayAdapter suggestionAdapter1, suggestionAdapter2, suggestionAdapter3;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList suggestions1Items = new ArrayList<>();
    public final ArrayList suggestions2Items = new ArrayList<>();
    public final ArrayList suggestions3Items = new ArrayList<>();

    /**
     * onCreate closes the activity when this is still invalid after reading the intent, before any
     * view or queue exists.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    // 1 => location1, 2 => location2, 3 => location3
    public int activeIndex = 0;

    // Set while a field's text is changed in code
    public boolean ignoreText1 = false;
    public boolean ignoreText2 = false;
    public boolean ignoreText3 = false;

    public FusedLocationProviderClient locationClient;
    public RequestQueue requestQueue;

    // Values stored on save, one slot per location
    public final String[] names = new String[3];
    /**
     * Slot i belongs to location i+1; notifyValidated writes slots 0, 1 and 2 under the location1,
     * location2 and location3 keys, and putString with a null value removes that key.
     */
    public final String[] timeZones = new String[3];
    public final String[] fullNames = new String[3];
    /**
     * Lookups still outstanding; notifyValidated decrements it on each call and goes on to save
     * only when it reaches zero or below.
     */
    public int pendingCount = 0;
    /**
     * One failed lookup among the pending ones is enough to block the whole save.
     */
    public boolean anyError = false;
    /**
     * Holds each field's full name as loaded in onCreate, in the same slot order as the other
     * arrays.
     */
    public final String[] resultLocations = new String[3];
    /**
     * Registered during construction, as registerForActivityResult must be called before the
     * activity starts; ensureLocationPermission launches it.
     */
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ContractStarter(3), new ActionDispatcher(5, this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any finish before notifyValidated sets RESULT_OK, including the early exit below,
        // reports cancellation, which tells the widget host not to keep the new widget.
        setResult(RESULT_CANCELED); // default to cancelled
        setContentView(R.layout.activity_world_clock_config2_r);

        if (getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // No widget to configure
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not end onCreate, so the return is needed; on this path no view, queue
            // or listener below is created.
            finish();
            return;
        }

        // Handle the system back button
        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 11));

        // Insets
        View rootView = findViewById(R.id.main);
        InsetsHelper.setInsetsListener(rootView, new InsetsListener(0));

        // Created after the invalid-id exit, so requestQueue stays null on that path.
        requestQueue = Volley.newRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Initialize views
        scrollView = findViewById(R.id.scroll_view);

        // Location 1
        location1Edit = findViewById(R.id.location1_edit_text);
        suggestions1List = findViewById(R.id.suggestions1_list_view);
        location1Button = findViewById(R.id.location1_button);
        progressBar1 = findViewById(R.id.progress_bar1);
        location1Card = findViewById(R.id.location1_card);
        suggestions1Card = findViewById(R.id.suggestions1_card);

        // Location 2
        location2Edit = findViewById(R.id.location2_edit_text);
        suggestions2List = findViewById(R.id.suggestions2_list_view);
        location2Button = findViewById(R.id.location2_button);
        progressBar2 = findViewById(R.id.progress_bar2);
        location2Card = findViewById(R.id.location2_card);
        suggestions2Card = findViewById(R.id.suggestions2_card);

        // Location 3
        location3Edit = findViewById(R.id.location3_edit_text);
        suggestions3List = findViewById(R.id.suggestions3_list_view);
        location3Button = findViewById(R.id.location3_button);
        progressBar3 = findViewById(R.id.progress_bar3);
        location3Card = findViewById(R.id.location3_card);
        suggestions3Card = findViewById(R.id.suggestions3_card);

        // Save button
        saveButton = findViewById(R.id.save_button);

        // Focus listeners for the three location fields
        location1Edit.setOnFocusChangeListener(new TimeZoneFocusListener(this, 0));
        location2Edit.setOnFocusChangeListener(new TimeZoneFocusListener(this, 1));
        location3Edit.setOnFocusChangeListener(new TimeZoneFocusListener(this, 2));

        // Adapters
        suggestionAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions1Items);
        suggestions1List.setAdapter(suggestionAdapter1);

        suggestionAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions2Items);
        suggestions2List.setAdapter(suggestionAdapter2);

        suggestionAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions3Items);
        suggestions3List.setAdapter(suggestionAdapter3);

        // Load preferences: saved full names or the defaults
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Location 1
        String loc1Full = sp.getString(prefKey("world_clock_location1_full2_r"), "London, England, United Kingdom");
        // Widget 42 reads "world_clock_location1_full2_r_42"; the "2_r" part keeps these keys
        // apart from the two-location screen's "world_clock_location1_full" keys.
        ignoreText1 = true;
        location1Edit.setText(loc1Full);
        ignoreText1 = false;
        // Seeded with the same loaded text, so each slot starts equal to what its field shows.
        resultLocations[0] = loc1Full;

        // Location 2
        String loc2Full = sp.getString(prefKey("world_clock_location2_full2_r"), "New York, New York, United States");
        ignoreText2 = true;
        location2Edit.setText(loc2Full);
        ignoreText2 = false;
        resultLocations[1] = loc2Full;

        // Location 3
        String loc3Full = sp.getString(prefKey("world_clock_location3_full2_r"), "Tokyo, Tokyo, Japan");
        ignoreText3 = true;
        location3Edit.setText(loc3Full);
        ignoreText3 = false;
        resultLocations[2] = loc3Full;

        // Text changes, suggestion clicks and location buttons
        location1Edit.addTextChangedListener(new TextInputWatcher(this, 3));
        // Watcher indexes 3, 4, 5 and item-click indexes 0, 1, 2 follow field order, while the
        // three location buttons get 2, 3 and 0 and the save button 1 of the same listener class.
        suggestions1List.setOnItemClickListener(new WorldClock2RItemClickListener(this, 0));
        location1Button.setOnClickListener(new WorldClock2RClickListener(this, 2));

        location2Edit.addTextChangedListener(new TextInputWatcher(this, 4));
        suggestions2List.setOnItemClickListener(new WorldClock2RItemClickListener(this, 1));
        location2Button.setOnClickListener(new WorldClock2RClickListener(this, 3));

        location3Edit.addTextChangedListener(new TextInputWatcher(this, 5));
        suggestions3List.setOnItemClickListener(new WorldClock2RItemClickListener(this, 2));
        location3Button.setOnClickListener(new WorldClock2RClickListener(this, 0));

        saveButton.setOnClickListener(new WorldClock2RClickListener(this, 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is null when onCreate returned early for a missing widget id; here
        // super.onDestroy runs before the queue is stopped.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Maps 1 and 2 to their bars and every other value, including activeIndex's starting 0, to
     * progressBar3.
     */
    public final ProgressBar progressBarFor(int idx) {
        if (idx == 1) return progressBar1;
        if (idx == 2) return progressBar2;
        return progressBar3;
    }

    /**
     * With fine location permission already held it fetches the position at once; otherwise it
     * launches the system permission request with no launch options, and the fetch waits for the
     * launcher's callback.
     */
    public final void ensureLocationPermission() {
        if (PermissionHelper.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestCurrentLocation();
        } else {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION, null);
        }
    }

    /**
     * Called by the permission launcher's callback (ActionDispatcher) once the location
     * permission has been granted: fetches the position for the active field.
     */
    public final void onLocationPermissionGranted() {
        requestCurrentLocation();
    }

    /**
     * Permission is checked again because onLocationPermissionGranted also enters here; without it
     * the bar is hidden and nothing is requested. The success listener is scoped to the activity
     * and dropped when it stops, and both listeners share the bar.
     */
    public final void requestCurrentLocation() {
        final ProgressBar bar = progressBarFor(activeIndex);
        bar.setVisibility(View.VISIBLE);
        if (PermissionHelper.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            bar.setVisibility(View.GONE);
            return;
        }
        Task<Location> task = locationClient.getLastLocation();
        task.addOnSuccessListener(this, new LocationResultHandler(this, bar));
        task.addOnFailureListener(new LocationResultHandler(this, bar));
    }

    /**
     * Same suffix rule as the two-location screen, e.g. "world_clock_location2_timezone2_r" with
     * id 7 gives "world_clock_location2_timezone2_r_7".
     */
    public final String prefKey(String base) {
        return base + '_' + appWidgetId;
    }

    /**
     * Search location suggestions
     */
    public static void searchLocation(WorldClockConfigActivity2R activity, String query, int index) {
        // 1 and 2 pick the first two fields and any other value picks field 3, matching
        // progressBarFor.
        ProgressBar bar = activity.progressBarFor(index);
        MaterialCardView card = (index == 1) ? activity.suggestions1Card
                : (index == 2) ? activity.suggestions2Card
                : activity.suggestions3Card;
        ArrayList listItems = (index == 1) ? activity.suggestions1Items
                : (index == 2) ? activity.suggestions2Items
                : activity.suggestions3Items;
        ArrayAdapter adapter = (index == 1) ? activity.suggestionAdapter1
                : (index == 2) ? activity.suggestionAdapter2
                : activity.suggestionAdapter3;

        bar.setVisibility(View.VISIBLE);
        // The card shows before the answer arrives; the callback and error listener get the bar,
        // and the callback the card and list, and Volley calls them on the main thread.
        card.setVisibility(View.VISIBLE);

        // Method 0 = GET
        StringRequest req = WeatherProxy.stringRequest(
                activity,
                0,
                WeatherProxy.searchUrl(query),
                new CityResultCallback(listItems, adapter, bar, card, 1),
                new SearchErrorListener(bar, 1)
        );
        activity.requestQueue.add(req);
    }

    /**
     * Called when one pending location lookup finishes; saves everything once the last one is done.
     */
    public final void notifyValidated(boolean success) {
        // With pendingCount 3: a successful call leaves 2 and returns, a failed one sets anyError
        // and leaves 1, a last successful one reaches 0, hides all bars, shows the error toast and
        // stores nothing. A call while the count is already 0 takes it to -1 and also falls
        // through.
        if (!success) anyError = true;
        if (--pendingCount > 0) return;
        progressBar1.setVisibility(View.GONE);
        progressBar2.setVisibility(View.GONE);
        progressBar3.setVisibility(View.GONE);

        // If any error occurred during the validation process, show a toast and do not store anything
        if (anyError) {
            Toast.makeText(this, "Error fetching location data. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Writes nine values, name, time zone and full name per slot; apply updates the in-memory
        // preferences at once and writes to disk in the background, so reads made right after in
        // this process see the new values.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Location 1
        editor.putString(prefKey("world_clock_location1_name2_r"), names[0]);
        editor.putString(prefKey("world_clock_location1_timezone2_r"), timeZones[0]);
        editor.putString(prefKey("world_clock_location1_full2_r"), fullNames[0]);

        // Location 2
        editor.putString(prefKey("world_clock_location2_name2_r"), names[1]);
        editor.putString(prefKey("world_clock_location2_timezone2_r"), timeZones[1]);
        editor.putString(prefKey("world_clock_location2_full2_r"), fullNames[1]);

        // Location 3
        editor.putString(prefKey("world_clock_location3_name2_r"), names[2]);
        editor.putString(prefKey("world_clock_location3_timezone2_r"), timeZones[2]);
        editor.putString(prefKey("world_clock_location3_full2_r"), fullNames[2]);

        editor.apply();

        // Refresh widgets and notify user
        refreshWidgets();
        Toast.makeText(this, "Locations saved successfully", Toast.LENGTH_SHORT).show();

        // Report success for this widget id
        Intent data = new Intent();
        // Replaces the cancelled result from onCreate; the host keeps a newly placed widget only
        // when the configuration ends with RESULT_OK and this id. A main-looper Handler then runs
        // SaveCompleteRunnable on the UI thread 500 ms later.
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, data);

        // Run the post-save step after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new SaveCompleteRunnable(this, 0), 500L);
    }

    /**
     * Does nothing if the scroll view or target is null; otherwise DispatchTask is posted to the
     * scroll view's queue and runs on the UI thread 250 ms later.
     */
    public final void scrollToView(View view) {
        if (scrollView != null && view != null) {
            scrollView.postDelayed(new DispatchTask(12, this, view), 250L);
        }
    }

    // Refresh existing widgets and send an update broadcast
    public final void refreshWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // Update the specific widget by ID (if it is set)
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // A valid id is redrawn here first; if getAppWidgetIds below also lists it, the loop
            // redraws it a second time.
            WorldClockWidget2R.updateWidget(this, appWidgetManager, appWidgetId,
                    appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

        // Update any other widgets of this type
        ComponentName thisWidget = new ComponentName(this, WorldClockWidget2R.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int id : appWidgetIds) {
            WorldClockWidget2R.updateWidget(this, appWidgetManager, id,
                    appWidgetManager.getAppWidgetOptions(id));
        }

        // Send broadcast to update all widgets
        Intent intent = new Intent(this, WorldClockWidget2R.class);
        // The broadcast carries only the ids from getAppWidgetIds, so a configured widget missing
        // from that list is updated only by the direct call above.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intent);
    }
}
