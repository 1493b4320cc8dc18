/*
 * Shows a searchable list of apps to pick from. onCreate wires views, the toolbar, search
 * listeners and a RecyclerView whose adapter is bound to filteredApps. It then runs one
 * AppSelectTask on the UI thread and submits another to a single-thread executor. filterApps
 * queues its work on that same executor, so loading and filtering run one at a time in submission
 * order, with allApps and filteredApps as the shared state. updateAppsCount chooses the label from
 * the search text and the two list sizes, and the static helpers classify package names by
 * keyword.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppSelectClickListener;
import unnamed.AppSelectTask;
import unnamed.BaseActivity;
import unnamed.DispatchRunnable2;
import unnamed.EditorActionHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.FocusChangeHandler;
import unnamed.InsetsHelper;
import unnamed.ModeTextWatcher;
import unnamed.SelectionAdapter;
import unnamed.StringFormatter;
import unnamed.ViewPropertyStore;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WindowInsetsListener;

public class AppSelectActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * A single worker thread runs tasks one after another in the order they were submitted.
     * onDestroy shuts it down.
     */
    public ExecutorService executor;
    /**
     * Both handlers post to the main looper. Only mainHandler has its pending work cleared in
     * onDestroy.
     */
    public Handler uiHandler, mainHandler;

    public LinearLayout loadingLayout, emptyStateLayout;
    public NestedScrollView mainContent;

    public MaterialTextView appsCountText;
    public RecyclerView appsList;
    public TextInputEditText searchField;
    public MaterialButton searchButton, clearSearchButton, clearSearchEmptyButton;

    public SelectionAdapter appsAdapter;

    public ArrayList allApps;
    /**
     * The adapter is constructed with this list, so the rows on screen come from filteredApps, not
     * allApps.
     */
    public ArrayList filteredApps;

    public DispatchRunnable2 loadTask;
    public SharedPreferences preferences;

    /**
     * Calling overridePendingTransition after super replaces the exit animation with the
     * framework's slide animations.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);

        setContentView(R.layout.activity_app_select);
        WeakHashMap viewMap = InsetsHelper.viewMap;
        // Installs an insets listener built with selector 2 on the root view.
        ViewPropertyStore.setInsetsListener(findViewById(R.id.main), new WindowInsetsListener(2));

        // Initialize
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        executor = Executors.newSingleThreadExecutor();
        uiHandler = new Handler(Looper.getMainLooper());
        mainHandler = new Handler(android.os.Looper.getMainLooper());

        // Find views
        loadingLayout = findViewById(R.id.loadingLayout);
        mainContent = findViewById(R.id.mainContent);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        CircularProgressIndicator progressBar = findViewById(R.id.progressBar);
        appsCountText = findViewById(R.id.appsCountText);
        appsList = findViewById(R.id.recyclerView);
        searchField = findViewById(R.id.searchField);
        searchButton = findViewById(R.id.searchButton);
        clearSearchButton = findViewById(R.id.clearSearchButton);
        clearSearchEmptyButton = findViewById(R.id.clearSearchEmptyButton);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TextView customTitle = findViewById(R.id.custom_title);
        // The built-in title is disabled above, so the text appears only when the layout has
        // custom_title.
        if (customTitle != null) customTitle.setText("Select App");
        toolbar.setNavigationOnClickListener(new AppSelectClickListener(this, 3    ));

        // Setup RecyclerView
        appsList.setLayoutManager(new LinearLayoutManager(this));
        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        appsAdapter = new SelectionAdapter(this, filteredApps);
        appsList.setAdapter(appsAdapter);

        // Search functionality
        searchField.addTextChangedListener(new ModeTextWatcher(this, 0));

        // findViewById returns null when an id is missing, so each of these buttons is wired only
        // if present.
        if (clearSearchButton != null) clearSearchButton.setOnClickListener(new AppSelectClickListener(this, 1    ));
        if (searchButton != null) searchButton.setOnClickListener(new AppSelectClickListener(this, 2    ));

        searchField.setOnEditorActionListener(new EditorActionHandler(this, 0));
        searchField.setOnFocusChangeListener(new FocusChangeHandler(0, this));

        if (clearSearchEmptyButton != null) clearSearchEmptyButton.setOnClickListener(new AppSelectClickListener(this, 0));

        // onCreate runs on the main thread, and there runOnUiThread executes the task at once. So
        // the selector 6 task finishes before the selector 5 task is even submitted.
        runOnUiThread(new AppSelectTask(this, 6));
        // Runs off the main thread on the executor, ahead of any later filterApps work.
        executor.execute(new AppSelectTask(this, 5));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but refuses new ones. A filterApps call after this
        // would throw RejectedExecutionException from execute.
        if (executor != null && !executor.isShutdown()) executor.shutdown();
        // A null token removes every pending callback and message on this handler.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each query is queued behind any earlier load or filter task, so the tasks run in the order
     * they were submitted.
     */
    public final void filterApps(String query) {
        executor.execute(new DispatchRunnable2(3, this, query));
    }

    /**
     * An empty search gives "N apps available". A search whose match count equals the total gives
     * "N apps found". Otherwise, for example, 3 matches of 40 for "cam" gives: 3 of 40 apps match
     * "cam".
     */
    public final void updateAppsCount() {
        // Returns early when the layout has no count view.
        if (appsCountText == null) return;
        int totalApps = allApps.size();
        int filteredCount = filteredApps.size();
        // A missing search field counts as an empty search.
        String userSearch = (searchField != null) ? WidgetUtils.getTextValue(searchField) : "";
        String countText;
        if (userSearch.isEmpty()) {
            countText = StringFormatter.formatCount(totalApps, " apps available");
        } else if (totalApps == filteredCount) {
            countText = StringFormatter.formatCount(totalApps, " apps found");
        } else {
            countText = filteredCount + " of " + totalApps + " apps match \"" + userSearch + "\"";
        }
        appsCountText.setText(countText);
    }

    /**
     * A case-sensitive substring test on the package name, where any hit returns true. For
     * example, "com.example.phonebook" contains "phone" and so counts.
     */
    public static boolean isSystemApp(String pkg) {

        if (pkg.contains("clock")
                || pkg.contains("deskclock")
                || pkg.contains("calendar")
                || pkg.contains("calculator")
                || pkg.contains("camera")
                || pkg.contains("contacts")
                || pkg.contains("dialer")
                || pkg.contains("messages")
                || pkg.contains("phone")
                || pkg.contains("settings")
                || pkg.contains("gallery")
                || pkg.contains("music")
                || pkg.contains("weather")
                || pkg.contains("launcher")) {
            return true;
        }
        return false;
    }

    /**
     * Keywords are tested in order and the first hit wins, so a package containing both "camera"
     * and "music" gets "Camera app". Packages matching no keyword, including ones containing
     * "contacts" or "dialer", get the prefix joined with the app label.
     */
    public static String describeApp(String pkg, String app) {

        if (pkg.contains("clock") || pkg.contains("deskclock")) {
            return  "Clock app";
        } else if (pkg.contains("calendar")) {
            return "Calendar app";
        } else if (pkg.contains("calculator")) {
            return "Calculator app";
        } else if (pkg.contains("camera")) {
            return "Camera app";
        } else if (pkg.contains("weather")) {
            return "Weather app";
        } else if (pkg.contains("music")) {
            return "Music app";
        } else if (pkg.contains("gallery")) {
            return "Gallery app";
        }
        return WidgetHelpers.concat("Tap widget to open ", app);
    }
}
