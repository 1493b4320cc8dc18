/*
 * Full-screen picker for a calculator app, titled "Select Calculator App". onCreate wires the
 * views, a single-thread executor and two main-looper handlers. It then runs one
 * CalcErrorRefresher task at once on the UI thread and queues another on the executor. The adapter
 * shows filteredApps, while updateAppsCount compares that list's size with allApps and reads the
 * search text to build the summary line. filterApps queues its work on the same executor, so
 * filter passes run one at a time and after the task queued in onCreate. The static helpers
 * classify apps only by package-name substrings, and onDestroy stops the executor and clears
 * pending callbackHandler work.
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
import unnamed.CalcClickAction;
import unnamed.CalcErrorRefresher;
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

public class CalcSelectActivity extends BaseActivity {

    public static final int    DEFAULT_VALUE;

    /**
     * One worker thread, so every task handed to it runs in submission order and never alongside
     * another.
     */
    public ExecutorService executor;
    /**
     * Both handlers are bound to the main looper; only callbackHandler is cleared in onDestroy.
     */
    public Handler mainHandler, callbackHandler;

    public TextInputEditText                    searchField;
    public MaterialTextView                     appsCountText;
    public RecyclerView                         appList;
    public LinearLayout                         loadingLayout, emptyStateLayout;
    public NestedScrollView                     mainContent;
    public MaterialButton                       searchButton, clearSearchButton;
    public MaterialButton                       clearSearchEmptyButton;

    public SelectionAdapter                     appAdapter;
    /**
     * Raw ArrayList types; nothing in this class fixes the element type.
     */
    public ArrayList                            allApps;
    public ArrayList                            filteredApps;

    public SharedPreferences prefs;

    public DispatchRunnable2 searchTask;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Describes an app by its package name.
     *
     * @param pkg  package name of the app
     * @param name app name used in the fallback text
     * @return human-readable description
     */
    public static String describeApp(String pkg, String name) {
        // The first matching test wins, so order matters: "com.example.mathcalc" gives "Calculator
        // app" because calc is tested before math, and "com.example.cameraweather" gives "Camera
        // app". Matching is case-sensitive, and anything unmatched gets "Tap widget to open "
        // followed by name.
        if (pkg.contains("calculator") || pkg.contains("calc")) {
            return "Calculator app";
        } else if (pkg.contains("math")) {
            return "Math calculator app";
        } else if (pkg.contains("clock") || pkg.contains("deskclock")) {
            return "Clock app";
        } else if (pkg.contains("calendar")) {
            return "Calendar app";
        } else if (pkg.contains("camera")) {
            return "Camera app";
        } else if (pkg.contains("weather")) {
            return "Weather app";
        } else if (pkg.contains("music")) {
            return "Music app";
        } else if (pkg.contains("gallery")) {
            return "Gallery app";
        } else {
            return WidgetHelpers.concatStrings("Tap widget to open ", name);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        setContentView(R.layout.activity_app_select);

        InsetsHelper.applyInsets(findViewById(R.id.main), new InsetsHelper(14));

        // Uses the app-wide default preferences, not a per-widget file.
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
        if (toolbarTitle != null) {
            // The toolbar's built-in title is hidden above, so the text goes into this custom view
            // when the layout has one.
            toolbarTitle.setText("Select Calculator App");
        }
        toolbar.setNavigationOnClickListener(new CalcClickAction(this, 2));

        appList.setLayoutManager(new LinearLayoutManager(this));
        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        // The adapter is bound to filteredApps, so only that list appears on screen.
        appAdapter = new SelectionAdapter(this, filteredApps);
        appList.setAdapter(appAdapter);

        searchField.addTextChangedListener(new ModeTextWatcher(this, 7));
        // The clear and search buttons, and clearSearchEmptyButton below, are null-checked before
        // use, unlike searchField and the toolbar.
        if (clearSearchButton != null) {
            clearSearchButton.setOnClickListener(new CalcClickAction(this, 0));
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(new CalcClickAction(this, 1));
        }

        searchField.setOnEditorActionListener(new EditorActionHandler(this, 3));
        searchField.setOnFocusChangeListener(new FocusChangeHandler(1, this));

        if (clearSearchEmptyButton != null) {
            clearSearchEmptyButton.setOnClickListener(new CalcClickAction(this, 3));
        }

        // onCreate runs on the UI thread, where runOnUiThread executes the task immediately, so it
        // finishes before the background task below is queued.
        runOnUiThread(new CalcErrorRefresher(this, 5));
        // Because the executor has a single thread, any later filterApps work waits until this
        // task ends.
        executor.execute(new CalcErrorRefresher(this, 6));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown stops new submissions but lets already queued tasks finish; the isShutdown
        // check avoids calling it twice.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (callbackHandler != null) {
            // A null token removes every pending callback and message on this handler, so nothing
            // posted through it runs after destruction.
            callbackHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Example: with 12 apps in total, 3 shown and the query "sci", the text is 3 of 12 calculator
     * apps match "sci".
     */
    public final void updateAppsCount() {
        if (appsCountText == null) return;

        int total = allApps.size();
        int shown = filteredApps.size();
        // The text is trimmed, so a query made only of spaces counts as empty and shows the
        // available count.
        String query = searchField != null ? WidgetUtils.getTrimmedText(searchField) : "";
        String text;
        if (query.isEmpty()) {
            text = StringFormatter.formatCount(total, " calculator apps available");
        } else if (total == shown) {
            text = StringFormatter.formatCount(total, " calculator apps found");
        } else {
            text = shown + " of " + total + " calculator apps match \"" + query + "\"";
        }
        appsCountText.setText(text);
    }

    public final void filterApps(String query) {
        // Runs on the executor behind any queued task, with the query passed on as given.
        executor.execute(new DispatchRunnable2(8, this, query));
    }

    /**
     * Heuristically determines whether a package ID looks like a calculator app.
     *
     * @param pkg full Android package identifier
     * @return true if the package name likely refers to a calculator application
     */
    public static boolean isCalculatorApp(String pkg) {
        // Substring tests on the package name only, and case-sensitive: "com.example.compute" and
        // "org.mathgame" both count, while "com.example.Calculator" does not.
        return pkg.contains("calculator")
                || pkg.contains("calc")
                || pkg.contains("math")
                || pkg.contains("compute");
    }

    /**
     * Determines whether a package ID belongs to a typical Android system app category.
     *
     * @param pkg full Android package identifier
     * @return true if the package matches known system app patterns
     */
    public static boolean isSystemApp(String pkg) {
        // Decides from package-name substrings only, not from any install flag:
        // "com.example.phonecase" returns true because it contains phone.
        return pkg.contains("calculator")
                || pkg.contains("calc")
                || pkg.contains("clock")
                || pkg.contains("deskclock")
                || pkg.contains("calendar")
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
