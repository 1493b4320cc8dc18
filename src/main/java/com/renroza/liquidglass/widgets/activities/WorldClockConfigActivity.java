/*
 * Lets the user pick two place names for a world clock widget. onCreate reads the widget id from
 * the launching intent and fills both text fields from default shared preferences keyed by that
 * id, or from fixed defaults. It then attaches focus, text, suggestion-click and button listeners
 * built from helper classes that receive the activity and an index. searchLocation shows a field's
 * progress bar and suggestion card and queues a GET on the shared Volley queue, whose callback
 * receives that field's list and adapter. requestCurrentLocation asks the fused location client
 * for the last known position once permission is held, and refreshWidgets redraws every
 * WorldClockWidget and broadcasts an update.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CityResultCallback;
import unnamed.BaseActivity;
import unnamed.ContractStarter;
import unnamed.CurrentLocationListener;
import unnamed.InsetsHelper;
import unnamed.LocationCallbacks;
import unnamed.LocationFocusListener;
import unnamed.MultiFunctionAdapter;
import unnamed.PermissionHelper;
import unnamed.SearchErrorListener;
import unnamed.TextInputWatcher;
import unnamed.WorldClockClickListener2;
import unnamed.WorldClockItemClickListener;

/**
 * Views, adapters and state are public fields so the listener classes it passes itself to can read
 * and change them; field 1 and field 2 each have a parallel set of edit text, list, button,
 * progress bar, cards, adapter and item list.
 */
public class WorldClockConfigActivity extends BaseActivity {

    // Constants
    public static final int DEFAULT_POSITION = 0;

    // Views and Adapters
    public ScrollView scrollView;
    public EditText location1Edit, location2Edit;
    public ListView suggestions1List, suggestions2List;
    public ImageButton location1Button, location2Button;
    public ProgressBar progressBar1, progressBar2;
    public Button saveButton;
    public MaterialCardView location1Card, suggestions1Card, location2Card, suggestions2Card;

    /**
     * Each adapter wraps the matching items list below, so code that changes a list must then tell
     * its adapter before the ListView shows the change.
     */
    public ArrayAdapter suggestionAdapter1, suggestionAdapter2;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList suggestions1Items = new ArrayList<>();
    public final ArrayList suggestions2Items = new ArrayList<>();

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id; this screen keeps running
     * in that case and prefKey appends that value.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * requestCurrentLocation treats only 1 as field 1; the starting 0 and any other value fall to
     * field 2's progress bar.
     */
    public int activeIndex = 0; // 1 = location1, 2 = location2

    // Flags to ignore programmatic changes
    public boolean ignoreText1 = false;
    /**
     * Each flag reads true only for the duration of one setText call in onCreate.
     */
    public boolean ignoreText2 = false;

    public FusedLocationProviderClient locationClient;
    public RequestQueue requestQueue;
    /**
     * Registered in a field initializer, which runs during construction and so before the activity
     * starts, as registerForActivityResult requires.
     */
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ContractStarter(3), new LocationCallbacks(this, 3));
    /**
     * Start empty and are overwritten in onCreate with the saved full name for this widget id or a
     * fixed default.
     */
    public String location1Full = "";
    public String location2Full = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_clock_config_r);

        if (getIntent().getExtras() != null) {
            // getInt falls back to INVALID_APPWIDGET_ID when extras exist but lack the id key.
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        View rootView = findViewById(R.id.main);
        InsetsHelper.setInsetsListener(rootView, new MultiFunctionAdapter(29));

        // One Volley queue serves every search from this screen; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Initialize Views
        scrollView = findViewById(R.id.scroll_view);
        location1Edit = findViewById(R.id.location1_edit_text);
        suggestions1List = findViewById(R.id.suggestions1_list_view);
        location1Button = findViewById(R.id.location1_button);
        progressBar1 = findViewById(R.id.progress_bar1);
        location1Card = findViewById(R.id.location1_card);
        suggestions1Card = findViewById(R.id.suggestions1_card);
        location2Edit = findViewById(R.id.location2_edit_text);
        suggestions2List = findViewById(R.id.suggestions2_list_view);
        location2Button = findViewById(R.id.location2_button);
        progressBar2 = findViewById(R.id.progress_bar2);
        location2Card = findViewById(R.id.location2_card);
        suggestions2Card = findViewById(R.id.suggestions2_card);
        saveButton = findViewById(R.id.save_button);

        // Focus listeners for both location fields
        location1Edit.setOnFocusChangeListener(new LocationFocusListener(this, 0));
        location2Edit.setOnFocusChangeListener(new LocationFocusListener(this, 1));

        // Set up suggestions adapters
        suggestionAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions1Items);
        suggestions1List.setAdapter(suggestionAdapter1);

        suggestionAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions2Items);
        suggestions2List.setAdapter(suggestionAdapter2);

        // Load preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Location 1: Prepopulate with the saved "long" name or the default
        location1Full = sp.getString(prefKey("world_clock_location1_full"), "London, England, United Kingdom");
        // The saved key for widget 42 is "world_clock_location1_full_42", so separate widgets keep
        // separate locations; the text watchers are attached only after both fields are filled.
        ignoreText1 = true;
        location1Edit.setText(location1Full);
        ignoreText1 = false;

        // Location 2: Prepopulate with the saved "long" name or the default
        location2Full = sp.getString(prefKey("world_clock_location2_full"), "New York, New York, United States");
        ignoreText2 = true;
        location2Edit.setText(location2Full);
        ignoreText2 = false;

        // Location 1 listeners
        location1Edit.addTextChangedListener(new TextInputWatcher(this, 1));
        // Indexes differ by listener type for the same field: the text watchers get 1 and 2, the
        // item-click and location-button listeners get 0 and 1, and the save button reuses
        // WorldClockClickListener2 with index 2.
        suggestions1List.setOnItemClickListener(new WorldClockItemClickListener(this, 0));
        location1Button.setOnClickListener(new WorldClockClickListener2(this, 0));

        // Location 2 listeners
        location2Edit.addTextChangedListener(new TextInputWatcher(this, 2));
        suggestions2List.setOnItemClickListener(new WorldClockItemClickListener(this, 1));
        location2Button.setOnClickListener(new WorldClockClickListener2(this, 1));

        // Save button
        saveButton.setOnClickListener(new WorldClockClickListener2(this, 2));
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so queued searches are not processed
        // once the screen is torn down.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Shows the active field's bar, then requests the last known location only if fine location
     * permission is already granted; without it the bar is hidden again and no permission is asked
     * for. The success listener is scoped to the activity and dropped when it stops, the failure
     * listener is not, and both get the same bar.
     */
    public final void requestCurrentLocation() {
        ProgressBar bar = (activeIndex == 1) ? progressBar1 : progressBar2;
        bar.setVisibility(View.VISIBLE);
        if (PermissionHelper.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            bar.setVisibility(View.GONE);
            return;
        }
        Task<Location> task = locationClient.getLastLocation();
        task.addOnSuccessListener(this, new CurrentLocationListener(this, bar));
        task.addOnFailureListener(new CurrentLocationListener(this, bar));
    }

    /**
     * Appends the widget id, e.g. base "world_clock_location1_full" and id 42 give
     * "world_clock_location1_full_42"; with no id the suffix is "_0", the value of
     * INVALID_APPWIDGET_ID.
     */
    public final String prefKey(String base) {
        return base + '_' + appWidgetId;
    }

    // Shows the suggestion list for the given field and queries matching places
    public static void searchLocation(WorldClockConfigActivity activity, String query, int which) {
        // which == 1 selects field 1's views and lists; 2 or any other value selects field 2's.
        ProgressBar bar = (which == 1) ? activity.progressBar1 : activity.progressBar2;
        MaterialCardView card = (which == 1) ? activity.suggestions1Card : activity.suggestions2Card;
        ArrayList listItems = (which == 1) ? activity.suggestions1Items : activity.suggestions2Items;
        ArrayAdapter adapter = (which == 1) ? activity.suggestionAdapter1 : activity.suggestionAdapter2;

        bar.setVisibility(View.VISIBLE);
        // Bar and card are visible before the request is queued; the callback and error listener
        // receive the same bar, and the callback the card and list, to update when the answer
        // arrives.
        card.setVisibility(View.VISIBLE);

        // Method 0 = GET
        StringRequest req = WeatherProxy.stringRequest(
                activity,
                0,
                WeatherProxy.searchUrl(query),
                new CityResultCallback(listItems, adapter, bar, card, 0),
                new SearchErrorListener(bar, 0)
        );
        // Volley delivers responses and errors on the main thread, so those listeners can touch
        // views and the adapter directly.
        activity.requestQueue.add(req);
    }

    // Refresh existing widgets and send an update broadcast
    public final void refreshWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // Update all widgets of this type
        ComponentName thisWidget = new ComponentName(this, WorldClockWidget.class);
        // Each placed WorldClockWidget id is redrawn directly; an empty array simply skips the
        // loop.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int id : appWidgetIds) {
            WorldClockWidget.updateWidget(this, appWidgetManager, id,
                    appWidgetManager.getAppWidgetOptions(id));
        }

        // Send broadcast to update all widgets
        Intent intent = new Intent(this, WorldClockWidget.class);
        // The same ids then go out as ACTION_APPWIDGET_UPDATE to the provider, so its update
        // handling runs for them too; the broadcast is sent even when the array is empty.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intent);
    }
}
