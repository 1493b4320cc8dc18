/*
 * Picks which installed app counts as TikTok for the widgets. onCreate stores a default choice in
 * the default SharedPreferences when none exists, binds the views, and attaches a SelectionAdapter
 * over filteredApps. It also hooks the search field, its buttons and the toolbar to handlers built
 * with this activity. It then runs one TikTokSelectRunnable on the UI thread and queues another on
 * the single-thread executor. performSearch uses that same executor, so searches run after that
 * task and one at a time, and updateAppsCountText turns the two list sizes and the current query
 * into the status line.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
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
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.ClickAction2;
import unnamed.EditorActionHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.FocusChangeHandler;
import unnamed.InsetsHelper;
import unnamed.ModeTextWatcher;
import unnamed.SelectionAdapter;
import unnamed.StringFormatter;
import unnamed.TaskRunner2;
import unnamed.TikTokSelectRunnable;
import unnamed.ViewCompatCache;
import unnamed.WidgetUtils;

public class TikTokSelectActivity extends BaseActivity {
    public static final int DEFAULT_ID;

    public SharedPreferences prefs;
    public RecyclerView appsRecyclerView;
    public LinearLayout loadingLayout, emptyStateLayout;
    public MaterialButton clearSearchButton, clearSearchEmptyButton;
    public SelectionAdapter appsAdapter;
    public TaskRunner2 pendingSearch;

    public TextInputEditText searchField;
    public MaterialButton searchButton;
    public MaterialTextView appsCountText;

    public ExecutorService executor;
    /**
     * Both handlers post to the main thread. Only searchHandler is cleared in onDestroy.
     */
    public Handler mainHandler, searchHandler;
    /**
     * Raw lists. updateAppsCountText treats allApps as the total and filteredApps as the matching
     * subset.
     */
    public ArrayList allApps, filteredApps;

    public NestedScrollView mainContent;

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdgeHelper.enable(this);

        setContentView(R.layout.activity_app_select);

        // Apply window insets to the root view
        View mainView = findViewById(R.id.main);
        InsetsHelper insetsListener = new InsetsHelper(25);
        WeakHashMap viewCache = ViewCompatCache.cache;
        InsetsHelper.setOnApplyWindowInsetsListener(mainView, insetsListener);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        searchHandler = new Handler(Looper.getMainLooper());

        // Seeded only when nothing is stored, so an earlier choice is never overwritten. apply()
        // writes to disk in the background.
        String currentApp = prefs.getString("selected_tiktok_app", null);
        if (currentApp == null) {
            prefs.edit()
                    .putString("selected_tiktok_app", "com.ss.android.ugc.trill")
                    .putString("selected_tiktok_app_name", "TikTok")
                    .apply();
        }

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

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        MaterialTextView customTitle = findViewById(R.id.custom_title);
        if (customTitle != null) {
            customTitle.setText("Select TikTok App");
        }

        toolbar.setNavigationOnClickListener(new ClickAction2(this, 1));
        appsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        appsAdapter = new SelectionAdapter(this, filteredApps);
        appsRecyclerView.setAdapter(appsAdapter);

        searchField.addTextChangedListener(new ModeTextWatcher(this, 15));

        if (clearSearchButton != null) {
            clearSearchButton.setOnClickListener(new ClickAction2(this, 2));
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(new ClickAction2(this, 3));
        }

        searchField.setOnEditorActionListener(new EditorActionHandler(this, 11));

        searchField.setOnFocusChangeListener(new FocusChangeHandler(7, this));

        if (clearSearchEmptyButton != null) {
            clearSearchEmptyButton.setOnClickListener(new ClickAction2(this, 0));
        }

        // Called from the main thread, runOnUiThread runs the runnable immediately, so it finishes
        // before the background task is queued.
        runOnUiThread(new TikTokSelectRunnable(this, 6));
        executor.execute(new TikTokSelectRunnable(this, 5));
    }

    public final void performSearch(String searchTerm) {
        // The executor has one thread, so searches queue behind each other and behind the task
        // started in onCreate.
        executor.execute(new TaskRunner2(18, this, searchTerm));
    }

    public final void updateAppsCountText() {
        if (appsCountText != null) {
            int totalApps = allApps.size();
            int filteredCount = filteredApps.size();
            // A missing search field counts as an empty query.
            String query = this.searchField != null ? WidgetUtils.getText(searchField) : "";

            String countText;
            // There are three cases. No query shows the total, and a query that every app matches
            // shows the total as found. Otherwise, 3 matches out of 40 apps for the query tik
            // gives: 3 of 40 apps match "tik".
            if (query.isEmpty()) {
                countText = StringFormatter.formatCount(totalApps, " apps available");
            } else if (totalApps == filteredCount) {
                countText = StringFormatter.formatCount(totalApps, " apps found");
            } else {
                countText = filteredCount + " of " + totalApps + " apps match \"" + query + "\"";
            }
            appsCountText.setText(countText);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the slide animation applies to the closing
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Guarded so a null or already stopped executor is left alone. shutdown() still lets a
        // running task finish.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (searchHandler != null) {
            // A null token removes every pending callback and message on searchHandler, so nothing
            // queued on it runs after destruction.
            searchHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Case-sensitive substring test against five markers. For example, "com.ss.android.ugc.trill"
     * matches both "trill" and "ss.android.ugc". A null name throws NullPointerException.
     */
    public static boolean isTikTokPackage(String packageName) {
        return packageName.contains("tiktok") ||
                packageName.contains("trill") ||
                packageName.contains("musically") ||
                packageName.contains("ss.android.ugc") ||
                packageName.contains("douyin");
    }
}
