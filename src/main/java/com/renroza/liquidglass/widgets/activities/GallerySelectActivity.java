/*
 * Lets the user pick a gallery app from a searchable list built on two lists: allApps holds
 * everything loaded, and filteredApps, which the SelectionAdapter is built with, holds the current
 * search result. All background work shares one single-thread executor, so the load task queued in
 * onCreate and every later filterAppsAsync call run one at a time, in submit order.
 * updateCountText reads both lists and the search field to build the summary line. onDestroy shuts
 * the executor down and clears uiHandler.
 */
package com.renroza.liquidglass.widgets.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.EditorActionHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.FocusChangeHandler;
import unnamed.GalleryClickListener;
import unnamed.GallerySelectTask;
import unnamed.InsetsHelper;
import unnamed.ModeTextWatcher;
import unnamed.SelectionAdapter;
import unnamed.StringFormatter;
import unnamed.TaskRunner;
import unnamed.ThrowingHelpers;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class GallerySelectActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;
    public TaskRunner pendingSearch;
    public RecyclerView appList;
    public MaterialTextView appsCountText;
    public TextInputEditText searchField;
    public MaterialButton searchButton;

    public LinearLayout loadingLayout;
    public NestedScrollView mainContent;
    public LinearLayout emptyStateLayout;
    public MaterialButton clearSearchButton;
    public MaterialButton clearSearchEmptyButton;

    public SelectionAdapter adapter;
    public ArrayList allApps;
    public ArrayList filteredApps;
    public android.content.SharedPreferences prefs;
    public java.util.concurrent.ExecutorService executor;
    public Handler mainHandler;
    public Handler uiHandler;

    /**
     * Case-sensitive substring test against 18 keywords, including all six used by isGalleryApp,
     * so only names with lowercase keywords match, and a null name throws NullPointerException.
     */
    public static boolean matchesKnownApp(String appName) {
        return appName.contains("gallery") || appName.contains("photos") || appName.contains("image") || appName.contains("picture") || appName.contains("media") || appName.contains("album") || appName.contains("camera") || appName.contains("contacts") || appName.contains("dialer") || appName.contains("messages") || appName.contains("phone") || appName.contains("settings") || appName.contains("music") || appName.contains("weather") || appName.contains("launcher") || appName.contains("clock") || appName.contains("calendar") || appName.contains("calculator");
    }

    /**
     * True for any name containing one of six keywords; each of them is also in matchesKnownApp,
     * so a true result here implies true there.
     */
    public static boolean isGalleryApp(String appName) {
        return appName.contains("gallery") || appName.contains("photos") || appName.contains("image") || appName.contains("picture") || appName.contains("media") || appName.contains("album");
    }

    // Picks a description from keywords in the app name.
    public static String describeAppType(String appName, String prefix) {
        // Checks run in a fixed order and the first hit wins, so "media camera" gives "Media
        // gallery app" and "photos" gives "Gallery app"; "video" is tested only here, not in
        // matchesKnownApp.
        if (!appName.contains("gallery") && !appName.contains("photos")) {
            if (!appName.contains("image") && !appName.contains("picture")) {
                if (appName.contains("media")) {
                    return "Media gallery app";
                } else if (appName.contains("album")) {
                    return "Photo album app";
                } else if (appName.contains("camera")) {
                    return "Camera app";
                } else if (appName.contains("music")) {
                    return "Music app";
                } else if (appName.contains("video")) {
                    return "Video player app";
                } else {
                    // No keyword matched, so the text is built from the fixed phrase and the
                    // caller's prefix.
                    return WidgetHelpers.concatStrings("Tap widget to open ", prefix);
                }
            } else {
                return "Image viewer app";
            }
        } else {
            return "Gallery app";
        }
    }

    /**
     * Each call queues its own TaskRunner carrying the query, and the single worker runs it after
     * every earlier task, including the initial load; after onDestroy the shut-down executor
     * rejects it with RejectedExecutionException.
     */
    public final void filterAppsAsync(final String query) {
        executor.execute(new TaskRunner(8, this, query));
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Comes after super so that it applies to the finish that super.onBackPressed performs.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Edge-to-edge is enabled before the layout is set, and a window insets listener is then
        // attached to R.id.main.
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_app_select);

        View mainView = findViewById(R.id.main);
        ThrowingHelpers listener = new ThrowingHelpers(0);
        InsetsHelper.setOnApplyWindowInsetsListener(mainView, listener);

        prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        mainHandler = new Handler(android.os.Looper.getMainLooper());
        uiHandler = new Handler(android.os.Looper.getMainLooper());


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
        // The action bar title is hidden; the visible title is written into custom_title instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        MaterialTextView customTitle = findViewById(R.id.custom_title);
        if (customTitle != null) {
            customTitle.setText("Select Gallery App");
        }

        toolbar.setNavigationOnClickListener(new GalleryClickListener(this, 3));

        appList.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        adapter = new SelectionAdapter(this, filteredApps);
        appList.setAdapter(adapter);

        searchField.addTextChangedListener(new ModeTextWatcher(this, 11));

        // The clear and search buttons are null-checked and may be absent from the layout, while
        // searchField and appList are used without checks and must exist.
        if (clearSearchButton != null) {
            clearSearchButton.setOnClickListener(new GalleryClickListener(this, 1));
        }

        if (searchButton != null) {
            searchButton.setOnClickListener(new GalleryClickListener(this, 2));
        }

        searchField.setOnEditorActionListener(new EditorActionHandler(this, 7));

        searchField.setOnFocusChangeListener(new FocusChangeHandler(6, this));

        if (clearSearchEmptyButton != null) {
            clearSearchEmptyButton.setOnClickListener(new GalleryClickListener(this, 0));
        }

        // onCreate already runs on the UI thread, so runOnUiThread runs this task immediately,
        // before the executor task below is queued.
        this.runOnUiThread(new GallerySelectTask(this, 5));

        // Queued on the worker thread; any filterAppsAsync call made later waits until this task
        // finishes.
        executor.execute(new GallerySelectTask(this, 6));
    }

    public final void updateCountText() {
        if (appsCountText != null) {
            // Example: 12 apps loaded, 3 shown and query "pho" give "3 of 12 gallery apps match
            // "pho""; the same query with 12 shown reports 12 found, and an empty query reports 12
            // available.
            int totalCount = allApps.size();
            int filteredCount = filteredApps.size();
            // A missing search field counts as an empty query.
            String searchQuery = searchField != null ? WidgetUtils.textOf(searchField) : "";

            String displayText;
            if (searchQuery.isEmpty()) {
                displayText = StringFormatter.concat(totalCount, " gallery apps available");
            } else {
                if (totalCount == filteredCount) {
                    displayText = StringFormatter.concat(totalCount, " gallery apps found");
                } else {
                    displayText = filteredCount + " of " + totalCount + " gallery apps match \"" + searchQuery + "\"";
                }
            }
            appsCountText.setText(displayText);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already queued finish but accepts no new ones; the isShutdown check
        // skips a repeat call.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (uiHandler != null) {
            // A null token removes every pending callback and message posted to uiHandler.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

}
