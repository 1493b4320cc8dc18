/*
 * Lets the user pick three locations for one world clock widget and saves them under keys tied to
 * that widget's id. onCreate reads the widget id from the launching intent, looks up three
 * parallel sets of views and restores each field's full location text from preferences. Typing,
 * suggestion taps, location buttons and the save button are routed to helper listener objects
 * built with this activity, and fetchSuggestions fills a field's suggestion list through the
 * shared Volley queue. Saving runs through onLookupFinished. Once pendingLookups is no longer
 * positive, it writes a name, time zone and full name for each slot, redraws the widgets and
 * returns RESULT_OK.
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
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget3R;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.SuggestionItemClickListener;
import unnamed.WorldClock2RClickListener;
import unnamed.LocationResultListener;
import unnamed.ShowNoLocationRunnable3R;
import unnamed.FocusChangeListener;
import unnamed.StringFormatter;
import unnamed.TextInputWatcher;
import unnamed.DispatchTask;
import unnamed.PermissionChecker;
import unnamed.CityResultCallback;
import unnamed.BaseActivity;
import unnamed.SearchErrorListener;
import unnamed.InsetsHelper;
import unnamed.PermissionRequestContract;
import unnamed.WidgetBackCallback;
import unnamed.InsetsListener;
import unnamed.ActionDispatcher;

public class WorldClockConfigActivity3R extends BaseActivity {

    /**
     * Parallel arrays: the city at each index pairs with the time zone id at the same index, so
     * both must keep the same length and order.
     */
    public static final String[] cityNames = {
            "London",
            "New York",
            "Tokyo",
    };
    public static final String[] timeZoneIds = {
            "Europe/London",
            "America/New_York",
            "Asia/Tokyo",
    };

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id, and onCreate finishes
     * the activity in that case.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public EditText location1Edit;
    public EditText location2Edit;
    public EditText location3Edit;
    public ListView suggestions1ListView;
    public ListView suggestions2ListView;
    public ListView suggestions3ListView;
    public ImageButton location1Button;
    public ImageButton location2Button;
    public ImageButton location3Button;
    public ProgressBar progressBar1;
    public ProgressBar progressBar2;
    public ProgressBar progressBar3;
    public MaterialCardView location1Card;
    public MaterialCardView location2Card;
    public MaterialCardView location3Card;
    public MaterialCardView suggestions1Card;
    public MaterialCardView suggestions2Card;
    public MaterialCardView suggestions3Card;
    public Button saveButton;
    public ScrollView scrollView;
    public FusedLocationProviderClient locationClient;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public RequestQueue requestQueue;
    public final ArrayList<String> suggestions1Items = new ArrayList<>();
    public final ArrayList<String> suggestions2Items = new ArrayList<>();
    public final ArrayList<String> suggestions3Items = new ArrayList<>();
    public ArrayAdapter<String> suggestions1Adapter;
    public ArrayAdapter<String> suggestions2Adapter;
    public ArrayAdapter<String> suggestions3Adapter;
    public int activeIndex = 0;
    /**
     * Each flag is raised only for the duration of a programmatic setText on its matching field.
     */
    public boolean suppressWatcher1 = false;
    public boolean suppressWatcher2 = false;
    public boolean suppressWatcher3 = false;
    /**
     * Per-slot results, index 0 to 2 for the first to third field; onLookupFinished writes index 0
     * under the location1 keys, 1 under location2 and 2 under location3.
     */
    public final String[] locationNames = new String[3];
    public final String[] locationTimeZones = new String[3];
    public final String[] locationFullNames = new String[3];
    /**
     * Number of lookups still outstanding; each onLookupFinished call decrements it, and saving
     * proceeds only once it is no longer positive. lookupFailed records whether any of those calls
     * reported failure.
     */
    public int pendingLookups = 0;
    public boolean lookupFailed = false;
    /**
     * Seeded in onCreate with the restored full text of each field, in the same index order as the
     * three result arrays.
     */
    public final String[] selectedLocations = new String[3];
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; the grant result is handled by ActionDispatcher.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult
            (new PermissionRequestContract(3), new ActionDispatcher
                    (6, this));

    /**
     * Builds a per-widget preference key from the given key, an underscore and appWidgetId, so
     * several placed widgets keep separate locations; with id 42 the location1 full-name key gains
     * a trailing _42.
     */
    public final String prefKey(String key) {
        return StringFormatter.newBuilder(key, "_").append(appWidgetId).toString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving the screen by any path before a successful save reports a
        // cancelled configuration to the widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_world_clock_config2_r);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to configure or save under, so the activity closes
        // immediately.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 12));
        InsetsHelper.setWindowInsetsListener(findViewById(R.id.main), new InsetsListener(1));
        // One request queue serves all three suggestion searches and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        scrollView = findViewById(R.id.scroll_view);
        location1Edit = findViewById(R.id.location1_edit_text);
        suggestions1ListView = findViewById(R.id.suggestions1_list_view);
        location1Button = findViewById(R.id.location1_button);
        progressBar1 = findViewById(R.id.progress_bar1);
        location1Card = findViewById(R.id.location1_card);
        suggestions1Card = findViewById(R.id.suggestions1_card);
        location2Edit = findViewById(R.id.location2_edit_text);
        suggestions2ListView = findViewById(R.id.suggestions2_list_view);
        location2Button = findViewById(R.id.location2_button);
        progressBar2 = findViewById(R.id.progress_bar2);
        location2Card = findViewById(R.id.location2_card);
        suggestions2Card = findViewById(R.id.suggestions2_card);
        location3Edit = findViewById(R.id.location3_edit_text);
        suggestions3ListView = findViewById(R.id.suggestions3_list_view);
        location3Button = findViewById(R.id.location3_button);
        progressBar3 = findViewById(R.id.progress_bar3);
        location3Card = findViewById(R.id.location3_card);
        suggestions3Card = findViewById(R.id.suggestions3_card);
        saveButton = findViewById(R.id.save_button);
        location1Edit.setOnFocusChangeListener(new FocusChangeListener(this, 0));
        location2Edit.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        location3Edit.setOnFocusChangeListener(new FocusChangeListener(this, 2));
        // Each adapter wraps its field's item list directly, so changes to that list show up once
        // the adapter is notified.
        suggestions1Adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions1Items);
        suggestions1ListView.setAdapter(suggestions1Adapter);
        suggestions2Adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions2Items);
        suggestions2ListView.setAdapter(suggestions2Adapter);
        suggestions3Adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions3Items);
        suggestions3ListView.setAdapter(suggestions3Adapter);
        // Falls back to the London, New York and Tokyo full names when this widget id has no saved
        // entries yet, such as for a newly placed widget.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Restore saved entries without triggering the text watchers.
        String savedLoc1Full = prefs.getString(prefKey("world_clock_location1_full3_r"), "London, England, United Kingdom");
        suppressWatcher1 = true;
        location1Edit.setText(savedLoc1Full);
        suppressWatcher1 = false;
        selectedLocations[0] = savedLoc1Full;
        String savedLoc2Full = prefs.getString(prefKey("world_clock_location2_full3_r"), "New York, New York, United States");
        suppressWatcher2 = true;
        location2Edit.setText(savedLoc2Full);
        suppressWatcher2 = false;
        selectedLocations[1] = savedLoc2Full;
        String savedLoc3Full = prefs.getString(prefKey("world_clock_location3_full3_r"), "Tokyo, Tokyo, Japan");
        suppressWatcher3 = true;
        location3Edit.setText(savedLoc3Full);
        suppressWatcher3 = false;
        selectedLocations[2] = savedLoc3Full;
        // Text watchers are attached only after all three fields hold their restored text, so the
        // restore above cannot reach them.
        location1Edit.addTextChangedListener(new TextInputWatcher(this, 6));
        suggestions1ListView.setOnItemClickListener(new SuggestionItemClickListener(this, 1));
        location1Button.setOnClickListener(new WorldClock2RClickListener(this, 2));
        location2Edit.addTextChangedListener(new TextInputWatcher(this, 7));
        suggestions2ListView.setOnItemClickListener(new SuggestionItemClickListener(this, 2));
        location2Button.setOnClickListener(new WorldClock2RClickListener(this, 3));
        location3Edit.addTextChangedListener(new TextInputWatcher(this, 8));
        suggestions3ListView.setOnItemClickListener(new SuggestionItemClickListener(this, 0));
        location3Button.setOnClickListener(new WorldClock2RClickListener(this, 0));
        saveButton.setOnClickListener(new WorldClock2RClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        // The null check covers the early finish in onCreate, which returns before the queue is
        // created; stopping halts the queue's dispatchers so queued requests are not processed
        // after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    public final void scrollToView(View view) {
        // Does nothing when either view is missing; otherwise the scroll is deferred by 250 ms on
        // the scroll view's message queue.
        if (scrollView != null && view != null) {
            scrollView.postDelayed(new DispatchTask(19, this, view), 250);
        }
    }

    public final void checkLocationPermission() {
        // When permission is already held the location is fetched at once; otherwise the system
        // prompt is shown and the launcher's result callback takes over.
        if (PermissionChecker.check(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchCurrentLocation();
        } else {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION, null);
        }
    }

    /**
     * Called by the permission launcher's callback (ActionDispatcher) once the location
     * permission has been granted: fetches the position for the active field.
     */
    public final void onLocationPermissionGranted() {
        fetchCurrentLocation();
    }

    public final void fetchCurrentLocation() {
        // activeIndex picks which field's progress bar is shown; through progressBarFor, 1 and 2
        // mean the first and second field, and any other value, including the default 0, means the
        // third.
        ProgressBar progressBar = progressBarFor(activeIndex);
        progressBar.setVisibility(View.VISIBLE);
        // Checked again because this method is also reached from the permission callback; if
        // access is still missing, the bar shown a moment ago is hidden and no location is
        // requested.
        if (PermissionChecker.check(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // getLastLocation returns the cached fix, which can be null when the device has no recent
        // location. The success listener is tied to this activity's lifecycle, the failure
        // listener is not, and both receive the same progress bar.
        Task<Location> locationTask = locationClient.getLastLocation();
        locationTask.addOnSuccessListener(this, new LocationResultListener(this, progressBar));
        locationTask.addOnFailureListener(new LocationResultListener(this, progressBar));
    }

    /**
     * Example: index 1 returns progressBar1, 2 returns progressBar2, and 0, 3 or any other value
     * falls through to progressBar3.
     */
    public final ProgressBar progressBarFor(int index) {
        if (index == 1) {
            return progressBar1;
        } else if (index == 2) {
            return progressBar2;
        }
        return progressBar3;
    }

    /**
     * Called once per finished lookup. Example: with pendingLookups at 3 and one failure among the
     * three calls, the first two calls return early. The third drops the count to 0, hides all
     * bars, shows the error toast and saves nothing.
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
        // All three bars are hidden regardless of which fields were actually looked up.
        progressBar1.setVisibility(View.GONE);
        progressBar2.setVisibility(View.GONE);
        progressBar3.setVisibility(View.GONE);
        if (lookupFailed) {
            Toast.makeText(this, "Error fetching location data. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Nine keys, three per slot, all scoped by prefKey. apply updates the in-memory
        // preferences at once and writes to disk in the background, so updateWidgets below already
        // sees the new values.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(prefKey("world_clock_location1_name3_r"), locationNames[0]);
        editor.putString(prefKey("world_clock_location1_timezone3_r"), locationTimeZones[0]);
        editor.putString(prefKey("world_clock_location1_full3_r"), locationFullNames[0]);
        editor.putString(prefKey("world_clock_location2_name3_r"), locationNames[1]);
        editor.putString(prefKey("world_clock_location2_timezone3_r"), locationTimeZones[1]);
        editor.putString(prefKey("world_clock_location2_full3_r"), locationFullNames[1]);
        editor.putString(prefKey("world_clock_location3_name3_r"), locationNames[2]);
        editor.putString(prefKey("world_clock_location3_timezone3_r"), locationTimeZones[2]);
        editor.putString(prefKey("world_clock_location3_full3_r"), locationFullNames[2]);
        editor.apply();
        // Widgets are redrawn before the result is set. RESULT_OK carrying the widget id replaces
        // the cancelled result from onCreate and tells the host the configuration succeeded.
        updateWidgets();
        Toast.makeText(this, "Locations saved successfully", Toast.LENGTH_SHORT).show();
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        // ShowNoLocationRunnable3R runs 500 ms later on the main thread.
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        main.postDelayed(new ShowNoLocationRunnable3R(this, 0), 500);
    }

    public final void updateWidgets() {
        // The configured widget is redrawn directly, then every placed widget of this provider,
        // which normally includes the configured one again.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WorldClockWidget3R.updateWidget(this, appWidgetManager, appWidgetId,
                    appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WorldClockWidget3R.class));
        for (int id : allWidgetIds) {
            WorldClockWidget3R.updateWidget(this, appWidgetManager, id,
                    appWidgetManager.getAppWidgetOptions(id));
        }
        // The broadcast delivers ACTION_APPWIDGET_UPDATE with every provider id to
        // WorldClockWidget3R, so its own update handling runs in addition to the direct redraws
        // above.
        Intent refreshIntent = new Intent(this, WorldClockWidget3R.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        sendBroadcast(refreshIntent);
    }

    /**
     * Static and given the activity explicitly. index follows the same numbering as
     * progressBarFor: 1 and 2 address the first two fields and anything else the third. The
     * field's bar and card are made visible before the request is sent.
     */
    public static void fetchSuggestions(WorldClockConfigActivity3R self, String query, final int index) {
        ProgressBar progressBar = self.progressBarFor(index);
        MaterialCardView suggestionsCard = index == 1 ? self.suggestions1Card : (index == 2 ? self.suggestions2Card : self.suggestions3Card);
        ArrayList<String> suggestionsItems = index == 1 ? self.suggestions1Items : (index == 2 ? self.suggestions2Items : self.suggestions3Items);
        ArrayAdapter<String> suggestionsAdapter = index == 1 ? self.suggestions1Adapter : (index == 2 ? self.suggestions2Adapter : self.suggestions3Adapter);
        progressBar.setVisibility(View.VISIBLE);
        suggestionsCard.setVisibility(View.VISIBLE);
        // Method 0 is Volley's GET. The result and error listeners receive this field's own list,
        // adapter, bar and card, so the response stays tied to the field that asked, even if
        // another field becomes active meanwhile.
        StringRequest request = WeatherProxy.stringRequest(self, 0, WeatherProxy.searchUrl(query), new CityResultCallback(suggestionsItems, suggestionsAdapter, progressBar, suggestionsCard, 2), new SearchErrorListener(progressBar, 2));
        // Adding the request to the queue sends it asynchronously; this method returns before any
        // result arrives.
        self.requestQueue.add(request);
    }
}
