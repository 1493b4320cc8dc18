/*
 * Lets the user pick two world-clock locations for one home-screen widget instance, then pushes
 * the change to every widget of that provider. onCreate reads the widget id from the launching
 * intent and binds two parallel sets of views: a text field, suggestion list, location button,
 * progress bar and cards. It fills each field from preferences keyed by that id. Typing, list taps
 * and button taps go to listener objects that receive this activity and call back into
 * searchCities, useCurrentLocation, notifyWidgets and prefKey. These share the paired views and
 * the single Volley queue created in onCreate, so none of them may run before it.
 */
package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidgetR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.CityResultCallback;
import unnamed.InsetsHelper;
import unnamed.InsetsListener;
import unnamed.WorldClockItemClickListener;
import unnamed.LocationCallback2;
import unnamed.PermissionChecker;
import unnamed.PermissionRequestContract;
import unnamed.SearchErrorListener;
import unnamed.StringFormatter;
import unnamed.TextInputWatcher;
import unnamed.WidgetBackCallback;
import unnamed.WorldClockClickListener;

public class WorldClockConfigActivityR extends BaseActivity {
    /**
     * Equal to AppWidgetManager.INVALID_APPWIDGET_ID (0), so a missing extra and an explicit
     * invalid id end the same way in onCreate.
     */
    public static final int INVALID_ID = 0;
    public int appWidgetId = INVALID_ID;
    public EditText location1EditText, location2EditText;
    public ListView suggestions1ListView, suggestions2ListView;
    public ImageButton location1Button, location2Button;
    public ProgressBar progressBar1, progressBar2;
    public MaterialCardView location1Card, location2Card, suggestions1Card, suggestions2Card;
    public ScrollView scrollView;
    public Button saveButton;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<String> suggestions1 = new ArrayList<>();
    public final ArrayList<String> suggestions2 = new ArrayList<>();
    public ArrayAdapter<String> suggestions1Adapter, suggestions2Adapter;
    /**
     * Records which location field last gained focus: 1 or 2, or 0 before either has.
     * useCurrentLocation treats every value other than 1, including 0, as the second field.
     */
    public int activeField = 0;
    public boolean updatingLocation1 = false;
    public boolean updatingLocation2 = false;
    public RequestQueue requestQueue;
    public FusedLocationProviderClient locationClient;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. A non-null result goes straight into useCurrentLocation,
     * which checks the fine-location permission again itself.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new PermissionRequestContract(3),
            result -> {
                if (result != null) {
                    useCurrentLocation();
                }
            }
    );
    /**
     * Holds the last text placed in each field; onCreate seeds both from preferences.
     */
    public String location1Text = "";
    public String location2Text = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any early exit, so finishing without saving reports cancellation to the
        // widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_world_clock_config_r);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_ID);

        // With no extras the id stays at INVALID_ID, so the activity closes here before building
        // any views or listeners.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 17));

        View rootView = findViewById(R.id.main);
        InsetsHelper.setWindowInsetsListener(rootView, new InsetsListener(6));

        // The queue and location client are created before any listener is attached, because
        // searchCities and useCurrentLocation use them directly.
        requestQueue = Volley.newRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        scrollView = findViewById(R.id.scroll_view);
        location1EditText = findViewById(R.id.location1_edit_text);
        suggestions1ListView = findViewById(R.id.suggestions1_list_view);
        location1Button = findViewById(R.id.location1_button);
        progressBar1 = findViewById(R.id.progress_bar1);
        location1Card = findViewById(R.id.location1_card);
        suggestions1Card = findViewById(R.id.suggestions1_card);

        location2EditText = findViewById(R.id.location2_edit_text);
        suggestions2ListView = findViewById(R.id.suggestions2_list_view);
        location2Button = findViewById(R.id.location2_button);
        progressBar2 = findViewById(R.id.progress_bar2);
        location2Card = findViewById(R.id.location2_card);
        suggestions2Card = findViewById(R.id.suggestions2_card);

        saveButton = findViewById(R.id.save_button);

        location1EditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) activeField = 1;
        });
        location2EditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) activeField = 2;
        });

        // Each adapter wraps its ArrayList directly, so code that edits suggestions1 or
        // suggestions2 must then notify the matching adapter for the list view to change.
        suggestions1Adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions1);
        suggestions1ListView.setAdapter(suggestions1Adapter);
        suggestions2Adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions2);
        suggestions2ListView.setAdapter(suggestions2Adapter);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The key includes the widget id through prefKey; when nothing is saved yet, the field
        // falls back to a fixed default city.
        String loc1 = prefs.getString(prefKey("world_clock_location1_full_r"), "London, England, United Kingdom");
        updatingLocation1 = true;
        location1EditText.setText(loc1);
        updatingLocation1 = false;
        location1Text = loc1;

        String loc2 = prefs.getString(prefKey("world_clock_location2_full_r"), "New York, New York, United States");
        updatingLocation2 = true;
        location2EditText.setText(loc2);
        location2Text = loc2;
        updatingLocation2 = false;

        // Watchers are attached only after both fields are filled, so the setText calls above
        // reach no text watcher.
        location1EditText.addTextChangedListener(new TextInputWatcher(this, 11));
        suggestions1ListView.setOnItemClickListener(new WorldClockItemClickListener(this, 0));
        location1Button.setOnClickListener(new WorldClockClickListener(this, 0));

        location2EditText.addTextChangedListener(new TextInputWatcher(this, 12));
        suggestions2ListView.setOnItemClickListener(new WorldClockItemClickListener(this, 1));
        location2Button.setOnClickListener(new WorldClockClickListener(this, 1));

        saveButton.setOnClickListener(new WorldClockClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued searches are no longer sent once the
        // activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Static and given the activity explicitly, so listener objects can call it. A field value of
     * 1 selects the first set of views and lists; any other value selects the second. The progress
     * bar and suggestion card are shown before the request is queued. The callback and error
     * listener receive the same views and list to update when the response arrives.
     */
    public static void searchCities(WorldClockConfigActivityR activity, String query, int field) {
        ProgressBar targetPb = field == 1 ? activity.progressBar1 : activity.progressBar2;
        MaterialCardView targetCard = field == 1 ? activity.suggestions1Card : activity.suggestions2Card;
        ArrayList<String> targetList = field == 1 ? activity.suggestions1 : activity.suggestions2;
        ArrayAdapter<String> targetAdapter = field == 1 ? activity.suggestions1Adapter : activity.suggestions2Adapter;

        targetPb.setVisibility(View.VISIBLE);
        targetCard.setVisibility(View.VISIBLE);

        StringRequest stringRequest = WeatherProxy.stringRequest(activity,
                0, WeatherProxy.searchUrl(query),
                new CityResultCallback(targetList, targetAdapter, targetPb, targetCard, 5),
                new SearchErrorListener(targetPb, 5)
        );
        // Relies on requestQueue from onCreate; before onCreate it is null.
        activity.requestQueue.add(stringRequest);
    }

    /**
     * Shows the active field's progress bar, then asks for the last known position only if fine
     * location is granted. A check result other than 0 (PERMISSION_GRANTED) hides the bar and
     * returns. Success and failure both go to LocationCallback2 instances that hold the same
     * progress bar. Only the success listener is tied to this activity's lifecycle.
     */
    public final void useCurrentLocation() {
        ProgressBar targetPb = activeField == 1 ? progressBar1 : progressBar2;
        targetPb.setVisibility(View.VISIBLE);
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            targetPb.setVisibility(View.GONE);
            return;
        }
        Task<Location> task = locationClient.getLastLocation();
        task.addOnSuccessListener(this, new LocationCallback2(this, targetPb));
        task.addOnFailureListener(new LocationCallback2(this, targetPb));
    }

    /**
     * Refreshes the configured widget by id, then every widget of the WorldClockWidgetR provider,
     * then broadcasts an update naming those same ids. The configured widget is redrawn twice when
     * it also appears among the provider's ids.
     */
    public final void notifyWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WorldClockWidgetR.updateWidget(this, manager, appWidgetId, manager.getAppWidgetOptions(appWidgetId));
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(this, WorldClockWidgetR.class));
        for (int id : ids)
            WorldClockWidgetR.updateWidget(this, manager, id, manager.getAppWidgetOptions(id));

        // The explicit component limits the broadcast to the provider's own receiver.
        Intent broadcast = new Intent(this, WorldClockWidgetR.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        broadcast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(broadcast);
    }

    /**
     * Appends the widget id after the base name and separator, so two widgets of this type keep
     * separate saved locations.
     */
    public final String prefKey(String base) {
        return StringFormatter.newBuilder(base, "_").append(appWidgetId).toString();
    }
}
