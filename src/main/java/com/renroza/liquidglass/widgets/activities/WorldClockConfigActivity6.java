/*
 * Single-location configuration screen for a WorldClockWidget6 instance. onCreate checks for a
 * widget id, inflates a two-slot layout and hides its second slot, restores the saved location
 * text under a key tied to this widget, and attaches listener objects to the input, suggestion
 * list, location button and save button. requestLocation reads the last known position through the
 * fused provider when permission is held. saveAndClose redraws the widget, returns RESULT_OK and
 * closes the screen.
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
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget6;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.FocusChangeHandler;
import unnamed.InsetsHelper;
import unnamed.InsetsListener;
import unnamed.ItemClickListener;
import unnamed.PermissionChecker;
import unnamed.PermissionRequestContract;
import unnamed.StringFormatter;
import unnamed.TextInputWatcher;
import unnamed.WidgetBackCallback;
import unnamed.WorldClockLocationCallback;
import unnamed.WorldClockLocationClickListener;

public class WorldClockConfigActivity6 extends BaseActivity {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Live backing list of suggestionAdapter; the list only shows changes after the adapter is
     * notified.
     */
    public final ArrayList<String> suggestions = new ArrayList<>();

    public FusedLocationProviderClient locationClient;

    public EditText locationInput;

    public ListView suggestionList;

    public ImageButton locationButton;

    public ProgressBar progressBar;

    public MaterialCardView suggestionCard;

    public MaterialCardView locationCard;

    public ArrayAdapter<String> suggestionAdapter;

    public Button saveButton;

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Raised while onCreate restores the saved text so the text watcher can tell that setText from
     * typing.
     */
    public boolean suppressTextChange = false;

    public RequestQueue locationStore;

    public ScrollView scrollView;

    /**
     * Field initializer because registerForActivityResult has to run before the activity is
     * started.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new PermissionRequestContract(3), new WorldClockLocationCallback(this, 0));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting cancel first means backing out before saving tells the host the configuration
        // was abandoned.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Closes before the layout is inflated, so on this path no view field and no locationStore
        // are set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.activity_world_clock_config_activity6_r);
        InsetsHelper.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener(5));
        locationStore = Volley.newRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        scrollView = findViewById(R.id.scroll_view);
        locationInput = findViewById(R.id.location1_edit_text);
        suggestionList = findViewById(R.id.suggestions1_list_view);
        locationButton = findViewById(R.id.location1_button);
        progressBar = findViewById(R.id.progress_bar1);
        locationCard = findViewById(R.id.location1_card);
        suggestionCard = findViewById(R.id.suggestions1_card);
        saveButton = findViewById(R.id.save_button);

        locationInput.setOnFocusChangeListener(new FocusChangeHandler(10, this));

        // Hides the layout's second location slot (label, card and suggestion card), leaving only
        // slot 1.
        findViewById(R.id.location2_label).setVisibility(View.GONE);
        findViewById(R.id.location2_card).setVisibility(View.GONE);
        findViewById(R.id.suggestions2_card).setVisibility(View.GONE);

        suggestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions);
        suggestionList.setAdapter(suggestionAdapter);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Key comes from prefKey with "world_clock_location_full_4" and this widget's id; London
        // is shown when nothing was saved for it.
        String savedLocation = sharedPreferences.getString(prefKey("world_clock_location_full_4"), "London, England, United Kingdom");
        // keep the text watcher quiet while the saved value is restored
        suppressTextChange = true;
        locationInput.setText(savedLocation);
        suppressTextChange = false;

        // Attached after the restored text is set, so that setText never reaches the watcher.
        locationInput.addTextChangedListener(new TextInputWatcher(this));
        suggestionList.setOnItemClickListener(new ItemClickListener(this, 12));
        locationButton.setOnClickListener(new WorldClockLocationClickListener(this, 0));

        saveButton.setOnClickListener(new WorldClockLocationClickListener(this, 1));

        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 16));

    }

    @Override
    public final void onDestroy() {
        // Null when onCreate finished early on a missing widget id; stopping the queue halts its
        // request dispatching.
        if (locationStore != null) {
            locationStore.stop();
        }
        super.onDestroy();
    }

    public final void requestLocation() {
        progressBar.setVisibility(View.VISIBLE);

        // Without fine location permission the spinner is hidden again and nothing is requested.
        if (PermissionChecker.check(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Reads the cached last known position; only the success listener is bound to this
        // activity, so only it is dropped when the activity stops.
        Task<Location> locationTask = locationClient.getLastLocation();
        locationTask.addOnSuccessListener(this, new WorldClockLocationCallback(this, 6));
        locationTask.addOnFailureListener(new WorldClockLocationCallback(this, 1));

    }

    /**
     * Stores nothing itself: redraws this one widget with its current options through
     * WorldClockWidget6.updateWidget, reports RESULT_OK with the id and finishes.
     */
    public final void saveAndClose() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        WorldClockWidget6.updateWidget(this, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    public static final int defaultValue = 0;

    /**
     * Joins base, an underscore and appWidgetId into one key, so each placed widget keeps its own
     * saved value.
     */
    public final String prefKey(String base) {
        return StringFormatter.startWith(base, "_").append(appWidgetId).toString();
    }

}
