/*
 * Shows a searchable list of installed apps in a RecyclerView, with a loading layout, an empty
 * state and a count line. The adapter is bound to filteredApps, while allApps holds every
 * collected entry. Background work goes through a single-thread executor: onCreate queues a task
 * there, and filterApps queues each query after it. addWeatherApps checks a fixed table of package
 * names with the PackageManager and appends each installed one to allApps once, recording it in
 * the caller's map. onDestroy shuts the executor down and drops pending posts on uiHandler.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ModeClickListener;
import unnamed.WeatherAppInfo;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BaseActivity;
import unnamed.EditorActionHandler;
import unnamed.MultiFunctionAdapter;
import unnamed.InsetsHelper;
import unnamed.FocusChangeHandler;
import unnamed.ModeTextWatcher;
import unnamed.SelectionAdapter;
import unnamed.TaskRunner2;
import unnamed.ViewPropertyStore;
import unnamed.WeatherAppTask;

public class WeatherAppSelectActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    
    /**
     * The RecyclerView is given a vertical LinearLayoutManager and the SelectionAdapter in
     * onCreate.
     */
    public RecyclerView appsRecyclerView;
    public SelectionAdapter adapter;
    /**
     * Every entry collected so far; addWeatherApps appends to it, and the count text uses its size
     * as the total.
     */
    public ArrayList<WeatherAppInfo> allApps;
    /**
     * The adapter is built with this same list instance in onCreate, so the list it was given is
     * the one to update.
     */
    public ArrayList<WeatherAppInfo> filteredApps;

    public LinearLayout loadingLayout;
    public NestedScrollView mainContent;
    public LinearLayout emptyStateLayout;
    
    public MaterialTextView appsCountText;
    public TextInputEditText searchField;
    public MaterialButton searchButton, clearSearchButton;
    public MaterialButton clearSearchEmptyButton;

    
    public SharedPreferences preferences;
    /**
     * Single-threaded, so the initial task and each filterApps query run one at a time in the
     * order they were submitted.
     */
    public ExecutorService executor;
    /**
     * Both handlers post to the main looper, but only uiHandler has its pending callbacks cleared
     * in onDestroy.
     */
    public Handler mainHandler;
    public Handler uiHandler;
    public TaskRunner2 pendingAction;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_select);
        
        final View mainView = this.findViewById(R.id.main);
        MultiFunctionAdapter insetsListener = new MultiFunctionAdapter(14);
        WeakHashMap viewProperties = ViewPropertyStore.properties;
        // The insets listener goes on the root view before any child views are looked up.
        InsetsHelper.setInsetsListener(mainView, insetsListener);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        uiHandler = new Handler(Looper.getMainLooper());
        
        
        loadingLayout = findViewById(R.id.loadingLayout);
        mainContent = findViewById(R.id.mainContent);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        CircularProgressIndicator progressBar = findViewById(R.id.progressBar);

        appsCountText = findViewById(R.id.appsCountText);
        
        appsRecyclerView = findViewById(R.id.recyclerView);
        searchField = findViewById(R.id.searchField);
        searchButton = findViewById(R.id.searchButton);
        clearSearchButton = findViewById(R.id.clearSearchButton);
        clearSearchEmptyButton = findViewById(R.id.clearSearchEmptyButton);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is null-checked before it is configured.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        MaterialTextView tvAppName = findViewById(R.id.custom_title);
        if (tvAppName != null) {
            tvAppName.setText("Select Weather App");
        }

        // Up navigation is handled by a click listener, not by the menu.
        toolbar.setNavigationOnClickListener(new ModeClickListener(this, 2));

        appsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        // The adapter starts with an empty list and is filled as data arrives.
        adapter = new SelectionAdapter(this, filteredApps);
        appsRecyclerView.setAdapter(adapter);
        
        searchField.addTextChangedListener(new ModeTextWatcher(this, 16));
        
        // The optional buttons are null-checked, but searchField is used directly, so the layout
        // must contain it.
        if (clearSearchButton != null) 
            clearSearchButton.setOnClickListener(new ModeClickListener(this, 0));

        if (searchButton != null) 
            searchButton.setOnClickListener(new ModeClickListener(this, 1));

        searchField.setOnEditorActionListener(new EditorActionHandler(this, 12));
        searchField.setOnFocusChangeListener(new FocusChangeHandler(8, this));

        if (clearSearchEmptyButton != null) 
            clearSearchEmptyButton.setOnClickListener(new ModeClickListener(this, 3));
        // One task is posted to run on the UI thread, and a second runs on the background executor
        // once the views and listeners are set up.
        runOnUiThread(new WeatherAppTask(this, 5));
        executor.execute(new WeatherAppTask(this, 6));
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animation applies to the closing
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    public final void filterApps(String query) {
        // Filtering runs off the main thread; on the single-thread executor it waits for any
        // earlier queued work, such as the initial load.
        executor.execute(new TaskRunner2(27, this, query));
    }
    
    /**
     * Reads the current query, so it should run after filteredApps is updated. An empty query and
     * a full match each have their own message; otherwise, with 20 apps, 3 matches and the query
     * "acc", the text is: 3 of 20 apps match "acc".
     */
    public final void updateCountText() {
        if (appsCountText != null) {
            int totalApps = allApps.size();
            int filteredCount = filteredApps.size();
            // A missing search field counts as an empty query.
            String searchQuery = searchField != null ? WidgetUtils.textOf(searchField) : "";
            
            String countText;
            if (searchQuery.isEmpty()) {
                countText = StringFormatter.join(totalApps, " apps available");
            } else if (totalApps == filteredCount) {
                countText = StringFormatter.join(totalApps, " apps found");
            } else {
                countText = filteredCount + " of " + totalApps + " apps match \"" + searchQuery + "\"";
            }
            appsCountText.setText(countText);
        }
    }
    
    public final void addWeatherApps(HashMap installedPackages) {
        // Each row pairs a package name with a fallback display label, used only if the system
        // gives no label.
        String[][] weatherPackages = {
            {"com.google.android.apps.weather", "Google Weather"},
            {"com.weather.Weather", "Weather.com"},
            {"com.accuweather.android", "AccuWeather"},
            {"com.weather.forecast", "Weather Forecast"},
            {"com.sec.android.app.weather", "Samsung Weather"},
            {"com.sec.android.daemonapp.ap.weather", "Samsung Weather"},
            {"com.sec.android.daemonapp", "Samsung Weather"},
            {"com.miui.weather2", "MIUI Weather"},
            {"com.oneplus.weather", "OnePlus Weather"},
            {"com.htc.weather", "HTC Weather"},
            {"com.lge.weather", "LG Weather"},
            {"com.sony.weather", "Sony Weather"},
            {"com.oppo.weather", "OPPO Weather"},
            {"com.vivo.weather", "Vivo Weather"},
            {"com.realme.weather", "Realme Weather"}
        };

        final var packageManager = getPackageManager();
        for (var pkgInfo : weatherPackages) {
            final var packageName = pkgInfo[0];
            var appName = pkgInfo[1];
            
            // The map acts as a seen-set shared with the caller, so a package already recorded is
            // never added twice. Rows that share a label are still distinct packages, so each
            // installed one is added.
            if (!installedPackages.containsKey(packageName))
                try {
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed, which skips the row through the catch below.
                    var appInfo = packageManager.getApplicationInfo(packageName, 0);
                    var icon = packageManager.getApplicationIcon(packageName);
                    final var actualName = packageManager.getApplicationLabel(appInfo);
                    // The system label replaces the table's fallback name when one is returned.
                    if (actualName != null) 
                        appName = actualName.toString();
                    // Most table packages contain "weather", but "com.sec.android.daemonapp" does
                    // not, so it falls through to the final branch of describeApp.
                    var description = describeApp(packageName, appName);
                    allApps.add(new WeatherAppInfo(appName, packageName, icon, description));
                    // Recorded only after a successful add, so a package that is not installed
                    // stays absent from the map.
                    installedPackages.put(packageName, true);
                        
                } catch (PackageManager.NameNotFoundException e) {
                    // App not installed
                }
        }
    }
    
    /**
     * Checks run in order and the first match wins, using case-sensitive substring matching. For
     * example, "com.example.weatherclock" gets "Weather app" because "weather" is tested before
     * "clock".
     */
    public static String describeApp(String packageName, String appName) {
        if (packageName.contains("weather"))
            return "Weather app";
        if (packageName.contains("clock") || packageName.contains("deskclock"))
            return "Clock app";
        if (packageName.contains("calendar"))
            return "Calendar app";
        if (packageName.contains("calculator"))
            return "Calculator app";
        if (packageName.contains("camera"))
            return "Camera app";
        if (packageName.contains("music"))
            return "Music app";
        if (packageName.contains("gallery"))
            return "Gallery app";
        return WidgetHelpers.concat("Tap widget to open ", appName);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks from being accepted but lets already queued tasks finish.
        if (executor != null && !executor.isShutdown())
            executor.shutdown();

        if (uiHandler != null) 
            uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Case-sensitive substring test against a wider set of keywords than describeApp uses, so
     * "contacts", "dialer", "messages", "phone", "settings" and "launcher" also pass.
     */
    public static boolean isSupportedPackage(String packageName) {
        return packageName.contains("weather") || packageName.contains("clock")
                || packageName.contains("deskclock") || packageName.contains("calendar")
                || packageName.contains("calculator") || packageName.contains("camera")
                || packageName.contains("contacts") || packageName.contains("dialer")
                || packageName.contains("messages") || packageName.contains("phone")
                || packageName.contains("settings") || packageName.contains("gallery")
                || packageName.contains("music") || packageName.contains("launcher");
    }
}
