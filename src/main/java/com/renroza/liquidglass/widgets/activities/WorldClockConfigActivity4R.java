/*
 * Lets the user set four locations for one world-clock widget instance and saves them per widget
 * id. onCreate rejects launches without a widget id, binds four parallel sets of views by slot
 * index 0 to 3, and restores each slot's saved text from default SharedPreferences.
 * requestLocation asks the fused location provider for the last known position, showing the
 * spinner of the slot in currentIndex. onFetchComplete counts down pendingFetches; once every
 * lookup has reported, it stores name, time zone and full text for all four slots, redraws every
 * widget of this provider and returns RESULT_OK.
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
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActionClickListener;
import unnamed.AddressLookupRunnable;
import unnamed.BaseActivity;
import unnamed.InsetsHelper;
import unnamed.InsetsListener;
import unnamed.IndexedTextWatcher;
import unnamed.LocationCallback;
import unnamed.PermissionChecker;
import unnamed.PermissionRequestContract;
import unnamed.ActionDispatcher;
import unnamed.ClickHandler2;
import unnamed.ScrollToCardFocusListener;
import unnamed.SuggestionClickListener;
import unnamed.WidgetBackCallback;

public class WorldClockConfigActivity4R extends BaseActivity {
    /**
     * Index i in each of these id arrays matches index i in the view arrays that onCreate fills,
     * so all six id arrays must keep the same four-entry slot order.
     */
    public static final int[] editTextIds = {R.id.location1_edit_text, R.id.location2_edit_text, R.id.location3_edit_text, R.id.location4_edit_text};

    public static final int[] suggestionListIds = {R.id.suggestions1_list_view, R.id.suggestions2_list_view, R.id.suggestions3_list_view, R.id.suggestions4_list_view};

    public static final int[] locationButtonIds = {R.id.location1_button, R.id.location2_button, R.id.location3_button, R.id.location4_button};

    public static final int[] progressBarIds = {R.id.progress_bar1, R.id.progress_bar2, R.id.progress_bar3, R.id.progress_bar4};

    public static final int[] suggestionCardIds = {R.id.suggestions1_card, R.id.suggestions2_card, R.id.suggestions3_card, R.id.suggestions4_card};

    public static final int[] locationCardIds = {R.id.location1_card, R.id.location2_card, R.id.location3_card, R.id.location4_card};

    /**
     * Single background thread, so any tasks handed to it run one at a time, in the order
     * submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public FusedLocationProviderClient locationClient;

    public final EditText[] editTexts = new EditText[4];

    public final ListView[] suggestionLists = new ListView[4];

    public final ImageButton[] locationButtons = new ImageButton[4];

    public final ProgressBar[] progressBars = new ProgressBar[4];

    public final MaterialCardView[] suggestionCards = new MaterialCardView[4];

    public final MaterialCardView[] locationCards = new MaterialCardView[4];

    /**
     * Each list is the live backing store of adapters[i], both created in onCreate, so the two
     * stay paired by slot index.
     */
    public final ArrayList<String>[] suggestionItems = new ArrayList[4];

    public final ArrayAdapter<String>[] adapters = new ArrayAdapter[4];

    /**
     * Per-slot flag, raised while onCreate restores saved text, so that slot's text watcher can
     * tell a programmatic setText from typing.
     */
    public final boolean[] suppressTextChange = new boolean[4];

    public Button saveButton;

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; onCreate closes the
     * screen in that case.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public RequestQueue locationStore;

    /**
     * Slot whose spinner requestLocation shows; starts at slot 0.
     */
    public int currentIndex = 0;

    /**
     * Per-slot results that onFetchComplete writes to preferences; a null entry passed to
     * putString removes that key rather than storing text.
     */
    public final String[] locationNames = new String[4];

    public final String[] timeZoneIds = new String[4];

    public final String[] fullLocations = new String[4];

    /**
     * Lookups still outstanding; onFetchComplete decrements it and saves only once it is no longer
     * positive, so it must hold the number of started lookups before they report back.
     */
    public int pendingFetches = 0;

    /**
     * One unsuccessful lookup in a round sets this and blocks the save for all four slots.
     */
    public boolean fetchFailed = false;

    /**
     * Created in a field initializer because registerForActivityResult has to run before the
     * activity reaches the STARTED state.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new PermissionRequestContract(3), new ActionDispatcher(8, this));

    /**
     * Text each slot held right after onCreate restored it.
     */
    public final String[] previousValues = new String[4];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reporting cancel first means that if the user leaves before saving, the host treats the
        // configuration as abandoned.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_world_clock_config4_r);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid id there is no widget to configure, so the activity closes with the
        // RESULT_CANCELED already set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 14));

        InsetsHelper.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener(3));

        locationStore = Volley.newRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        saveButton = findViewById(R.id.save_button);

        // One pass per slot: finds its views, then attaches an adapter and listeners that are each
        // built with the slot index i, so their callbacks know which slot fired.
        for (int i = 0; i < 4; i++) {
            editTexts[i] = findViewById(editTextIds[i]);
            suggestionLists[i] = findViewById(suggestionListIds[i]);
            locationButtons[i] = findViewById(locationButtonIds[i]);
            progressBars[i] = findViewById(progressBarIds[i]);
            suggestionCards[i] = findViewById(suggestionCardIds[i]);
            locationCards[i] = findViewById(locationCardIds[i]);

            editTexts[i].setOnFocusChangeListener(new ScrollToCardFocusListener(this, i, 1));

            suggestionItems[i] = new ArrayList<>();
            adapters[i] = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestionItems[i]);
            suggestionLists[i].setAdapter(adapters[i]);

            editTexts[i].addTextChangedListener(new IndexedTextWatcher(this, i));
            suggestionLists[i].setOnItemClickListener(new SuggestionClickListener(this, i, 1));

            locationButtons[i].setOnClickListener(new ActionClickListener(i, 12, this));
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        for (int i = 0; i < 4; i++) {
            // Key per slot and widget: slot i=0 for widget 42 gives
            // "world_clock_location1_full4_r_42"; onFetchComplete writes the same key, so the two
            // spellings must change together.
            String key = "world_clock_location" + (i + 1) + "_full4_r_" + appWidgetId;
            // Falls back to the widget's built-in label for that slot when this widget has nothing
            // saved.
            String savedValue = sharedPreferences.getString(key, WorldClockWidget4R.cityLabels[i]);
            // keep the text watcher quiet while the saved value is restored
            suppressTextChange[i] = true;
            editTexts[i].setText(savedValue);
            suppressTextChange[i] = false;
            previousValues[i] = savedValue;
        }

        saveButton.setOnClickListener(new ClickHandler2(5, this));
    }

    @Override
    public final void onDestroy() {
        // locationStore is still null when onCreate finished early on a missing widget id, hence
        // the check; stopping the queue halts its request dispatching.
        if (locationStore != null) {
            locationStore.stop();
        }
        super.onDestroy();
    }

    /**
     * Called by the permission launcher's callback (ActionDispatcher) once the location
     * permission has been granted: fetches the position for the active field.
     */
    public final void onLocationPermissionGranted() {
        requestLocation();
    }

    public final void requestLocation() {
        ProgressBar pb = progressBars[currentIndex];
        pb.setVisibility(View.VISIBLE);

        // Without fine location permission the spinner is hidden again and no location is
        // requested.
        if (PermissionChecker.check(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pb.setVisibility(View.GONE);
            return;
        }

        // Reads the cached last known position; the success listener is bound to this activity, so
        // it is dropped when the activity stops, while the failure listener is not bound.
        Task<Location> locationTask = locationClient.getLastLocation();
        locationTask.addOnSuccessListener(this, new LocationCallback(this, pb));
        locationTask.addOnFailureListener(new LocationCallback(this, pb));
    }

    public final void onFetchComplete(boolean success) {
        // Example: with pendingFetches at 3 and calls (true, false, true), the first leaves 2 and
        // returns, the second marks failure and leaves 1, the third reaches 0, hides the spinners,
        // shows the error toast and saves nothing.
        if (!success) fetchFailed = true;
        pendingFetches--;

        // save only once every pending lookup has finished
        if (pendingFetches > 0)
            return;

        // All four spinners are hidden, not only the active slot's, because lookups for several
        // slots may have been running.
        for (ProgressBar pb : progressBars)
            pb.setVisibility(View.GONE);

        if (fetchFailed) {
            Toast.makeText(this, "Error fetching location data. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        // All four slots go into one editor; apply() updates the in-memory preferences at once and
        // writes to disk in the background.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        for (int i = 0; i < 4; i++) {
            editor.putString(WorldClockWidget4R.getLocationNameKey(i, appWidgetId), locationNames[i]);

            editor.putString(WorldClockWidget4R.getLocationTimeZoneKey(i, appWidgetId), timeZoneIds[i]);

            editor.putString("world_clock_location" + (i + 1) + "_full4_r_" + appWidgetId, fullLocations[i]);
        }

        editor.apply();

        // Runs after apply(), so redraws reading the same default preferences already see the new
        // values.
        refreshWidgets();

        Toast.makeText(this, "Locations saved successfully", Toast.LENGTH_SHORT).show();

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        // Posts a follow-up task to the main thread 500 ms later, after the OK result has been
        // set.
        new Handler(Looper.getMainLooper()).postDelayed(new AddressLookupRunnable(this, 1), 500);

    }

    /**
     * Redraws this widget, then every placed widget of the WorldClockWidget4R provider, then
     * broadcasts ACTION_APPWIDGET_UPDATE with those ids to the provider; the configured widget can
     * therefore be drawn more than once.
     */
    public final void refreshWidgets() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WorldClockWidget4R.updateWidget(this, widgetManager, appWidgetId, widgetManager.getAppWidgetOptions(appWidgetId));
        }

        ComponentName componentName = new ComponentName(this, WorldClockWidget4R.class);
        int[] refreshWidgetIds = widgetManager.getAppWidgetIds(componentName);

        // With no placed widgets the array is empty, the loop does nothing, and the broadcast
        // still goes out carrying an empty id array.
        for (int refreshAppWidgetId : refreshWidgetIds) {
            WorldClockWidget4R.updateWidget(this, widgetManager, refreshAppWidgetId, widgetManager.getAppWidgetOptions(refreshAppWidgetId));
        }

        Intent updateIntent = new Intent(this, WorldClockWidget4R.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, refreshWidgetIds);
        sendBroadcast(updateIntent);
    }
}
