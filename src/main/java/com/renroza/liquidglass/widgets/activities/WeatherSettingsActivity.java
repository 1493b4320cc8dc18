/*
 * Builds the weather settings screen by finding the layout's views, handing the location field,
 * suggestion list, suggestion card, progress bar, save button and status text to a
 * WeatherLocationInput, and restoring stored choices from the default SharedPreferences. The radio
 * group, the weather-app card and the save button get listener objects built with this activity,
 * which reach its public fields. The WeatherLocationInput is closed on each way out: toolbar up,
 * back and destroy. onDestroy also empties the main-thread handler's queue.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import unnamed.BaseActivity;
import unnamed.ClickListener;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.MultiFunctionAdapter;
import unnamed.OpenAppRadioListener;

public class WeatherSettingsActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;
    public RadioGroup actionRadioGroup;
    public RadioButton openAppRadio, openConfigRadio;
    public View weatherAppCard;
    public MaterialTextView selectedWeatherAppText;
    public TextInputEditText locationEditText;
    public ListView suggestionsListView;
    public ProgressBar progressBar;
    public View suggestionsCard;
    public MaterialButton saveButton;
    public SharedPreferences prefs;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread; onDestroy removes
     * whatever is still queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WeatherLocationInput locationInput;

    /**
     * Acts only while the activity is neither finishing nor destroyed, so a repeated toolbar tap
     * does not close the location input or call finish a second time.
     */
    public final void finishSafely() {
        if (!isFinishing() && !isDestroyed()) {
            if (locationInput != null) locationInput.close();
            finish();
            // Runs right after finish() so the closing screen slides out to the right instead of
            // using the default transition.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public final void onBackPressed() {
        // Closed before the superclass handles back, so the location input is released before the
        // activity starts leaving.
        if (locationInput != null) locationInput.close();
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_weather_settings);

        View rootView = findViewById(R.id.main);
        InsetsHelper.applyInsets(rootView, new MultiFunctionAdapter(16));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Initialize views
        actionRadioGroup = findViewById(R.id.actionRadioGroup);
        openAppRadio = findViewById(R.id.openAppRadio);
        openConfigRadio = findViewById(R.id.openConfigRadio);
        weatherAppCard = findViewById(R.id.weatherAppCard);
        selectedWeatherAppText = findViewById(R.id.selectedWeatherAppText);
        locationEditText = findViewById(R.id.locationEditText);
        saveButton = findViewById(R.id.saveButton);

        TextView contextView = findViewById(R.id.weather_service_status);
        suggestionsListView = findViewById(R.id.suggestionsListView);
        progressBar = findViewById(R.id.progressBar);
        suggestionsCard = findViewById(R.id.suggestionsCard);

        // Must come after the findViewById calls above because it receives those views; the
        // location restore at the end of onCreate relies on it existing.
        locationInput = new WeatherLocationInput(this, locationEditText, suggestionsListView, suggestionsCard, progressBar, saveButton, contextView);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        toolbar.setNavigationOnClickListener(v -> finishSafely());

        // Set listeners
        actionRadioGroup.setOnCheckedChangeListener(new OpenAppRadioListener(this));
        weatherAppCard.setOnClickListener(new ClickListener(this, 1));
        saveButton.setOnClickListener(new ClickListener(this, 2));

        // Restore saved state
        if (prefs.getInt("weather_action_type", 1) == 0) openAppRadio.setChecked(true);
        else openConfigRadio.setChecked(true);

        // With nothing stored the location is "New York"; a missing label falls back to the
        // location string itself, so a stored location without a label still shows its name.
        String defaultLocation = prefs.getString("default_weather_location", "New York");
        locationInput.setLocation(WeatherLocationChoice.saved(defaultLocation, prefs.getString("default_weather_location_label", defaultLocation)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so the label shows whatever name is
        // stored when the screen comes back to the foreground; with none stored it shows the
        // default text.
        selectedWeatherAppText.setText(prefs.getString("selected_weather_app_name", "Default (Auto Weather)"));
    }

    @Override
    public final void onDestroy() {
        // Passing null drops every pending callback and message, so nothing posted to the handler
        // runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (locationInput != null) locationInput.close();
        super.onDestroy();
    }
}
