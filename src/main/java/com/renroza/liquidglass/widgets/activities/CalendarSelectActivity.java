/*
 * General app picker titled "Select App", set up with views, a single-thread executor and two
 * main-looper handlers in onCreate. It runs one CalendarSelectTask at once on the UI thread and
 * queues another on the executor. The adapter displays filteredApps, while allApps serves as the
 * total in the summary count. filterApps submits its work to the same executor, so searches run
 * one at a time after the startup task. Package classification works purely by substrings, and
 * onDestroy stops the executor and clears callbackHandler.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.CalendarSelectTask;
import unnamed.ClickAction;
import unnamed.DispatchRunnable2;
import unnamed.EditorActionHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.FocusChangeHandler;
import unnamed.InsetsHelper;
import unnamed.ModeTextWatcher;
import unnamed.SelectionAdapter;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Activity to select a calendar app (or any app) for widget linking.
 */
public class CalendarSelectActivity extends BaseActivity {

    public static final int DEFAULT_VALUE;

    /**
     * Single worker, so startup and filter tasks never overlap and run in submission order.
     */
    public ExecutorService executor;
    /**
     * Both handlers post to the main looper; onDestroy clears only callbackHandler.
     */
    public Handler mainHandler, callbackHandler;

    public TextInputEditText searchField;
    public MaterialTextView appsCountText;
    public RecyclerView appList;
    public LinearLayout loadingLayout, emptyStateLayout;
    public NestedScrollView mainContent;
    public MaterialButton searchButton, clearSearchButton;
    public MaterialButton clearSearchEmptyButton;

    /**
     * Raw list types; the adapter is bound to filteredApps, not allApps.
     */
    public ArrayList allApps;
    public ArrayList filteredApps;
    public SelectionAdapter appAdapter;

    public DispatchRunnable2 searchTask;

    public SharedPreferences prefs;

    static {
        DEFAULT_VALUE = 0;
    }

    public static String describeApp(String pkg, String name) {
        // Checks run top to bottom and the first hit wins: "com.example.calendarclock" gives
        // "Calendar app". "calc" alone is not tested, so "com.example.calc" falls through to "Tap
        // widget to open " plus name.
        if (pkg.contains("calendar")) return "Calendar app";
        if (pkg.contains("clock") || pkg.contains("deskclock")) return "Clock app";
        if (pkg.contains("calculator")) return "Calculator app";
        if (pkg.contains("camera")) return "Camera app";
        if (pkg.contains("weather")) return "Weather app";
        if (pkg.contains("music")) return "Music app";
        if (pkg.contains("gallery")) return "Gallery app";
        return WidgetHelpers.concatStrings("Tap widget to open ", name);
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        setContentView(R.layout.activity_app_select);

        InsetsHelper.applyInsets(findViewById(R.id.main), new InsetsHelper(15));

        // Uses the default app preferences, shared by all widgets rather than kept per widget id.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        callbackHandler = new Handler(Looper.getMainLooper());

        loadingLayout = findViewById(R.id.loadingLayout);
        mainContent = findViewById(R.id.mainContent);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        CircularProgressIndicator progressBar = findViewById(R.id.progressBar);
        appsCountText = findViewById(R.id.appsCountText);
        appList = findViewById(R.id.recyclerView);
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
        MaterialTextView toolbarTitle = findViewById(R.id.custom_title);
        // The built-in title is hidden above, so the text is set on this custom view when the
        // layout has one.
        if (toolbarTitle != null) toolbarTitle.setText("Select App");
        toolbar.setNavigationOnClickListener(new ClickAction(this, 1));

        appList.setLayoutManager(new LinearLayoutManager(this));
        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        appAdapter = new SelectionAdapter(this, filteredApps);
        appList.setAdapter(appAdapter);

        searchField.addTextChangedListener(new ModeTextWatcher(this, 8));
        // These optional buttons are null-checked, while searchField and the toolbar are used
        // directly.
        if (clearSearchButton != null)
            clearSearchButton.setOnClickListener(new ClickAction(this, 2));
        if (searchButton != null)
            searchButton.setOnClickListener(new ClickAction(this, 3));

        searchField.setOnEditorActionListener(new EditorActionHandler(this, 4));

        searchField.setOnFocusChangeListener(new FocusChangeHandler(2, this));

        if (clearSearchEmptyButton != null)
            clearSearchEmptyButton.setOnClickListener(new ClickAction(this, 0));

        // Called from onCreate on the UI thread, so runOnUiThread runs task 5 right away, before
        // task 4 is queued on the executor.
        runOnUiThread(new CalendarSelectTask(this, 5));
        executor.execute(new CalendarSelectTask(this, 4));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown lets already queued tasks finish but refuses new ones.
        if (executor != null && !executor.isShutdown()) executor.shutdown();
        // A null token drops all pending callbacks and messages on this handler.
        if (callbackHandler != null) callbackHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Example: 7 shown of 20 with the query "cal" gives 7 of 20 apps match "cal". A blank or
     * all-space query always shows the available count.
     */
    public final void updateAppsCount() {
        if (appsCountText == null) return;
        int total = allApps.size(), shown = filteredApps.size();
        String query = searchField != null ? WidgetUtils.getTrimmedText(searchField) : "";
        String text;
        if (query.isEmpty()) {
            text = StringFormatter.formatCount(total, " apps available");
        } else if (total == shown) {
            text = StringFormatter.formatCount(total, " apps found");
        } else {
            text = shown + " of " + total + " apps match \"" + query + "\"";
        }
        appsCountText.setText(text);
    }

    public final void filterApps(String query) {
        // Queued behind any task still running, so a search typed during startup waits for the
        // startup task to finish.
        executor.execute(new DispatchRunnable2(12, this, query));
    }

    /** Check if a package is a system or calendar-related app */
    public static boolean isSystemApp(String pkg) {
        // Substring test only, so any package containing phone, music, launcher and so on counts,
        // e.g. "com.example.musicquiz"; "calc" alone is not in this list.
        return pkg.contains("clock")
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
                || pkg.contains("launcher");
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Applies the framework slide animations to the exit started by super.onBackPressed.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
