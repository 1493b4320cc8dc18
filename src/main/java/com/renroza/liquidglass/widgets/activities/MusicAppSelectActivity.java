/*
 * Lists installed apps for the user to choose the app the music widgets open. It keeps a full list
 * and a filtered list that the search field narrows, with a count line that describes the current
 * filter. The app list is loaded in two steps: one task posted to the UI thread, then one on a
 * single-thread executor. The black-and-white album-art switch reads its initial state from the
 * same "music_widget_prefs" file. onDestroy stops the executor and drops pending UI-handler posts
 * such as the debounced search.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppEntry9;
import unnamed.AppListLoader;
import unnamed.BaseActivity;
import unnamed.EventRouter;
import unnamed.EditorActionHandler;
import unnamed.InsetsHelper;
import unnamed.ModeTextWatcher;
import unnamed.SelectionAdapter;
import unnamed.SelectorClickListener;
import unnamed.StringFormatter;
import unnamed.TaskRunner2;
import unnamed.ThrowingHelpers;
import unnamed.WidgetUtils;

public class MusicAppSelectActivity extends BaseActivity {

    /**
     * Pairs of package name and display label, in that order in each row.
     */
    public static final String[][] MUSIC_APPS = {
        {"com.apple.android.music", "Apple Music"},
        {"com.amazon.bueller.music", "Amazon Music"},
        {"com.tidal.android", "Tidal"},
        {"com.deezer.android", "Deezer"},
        {"com.beatport.android", "Beatport"}
    };

    public RecyclerView appList;
    public SelectionAdapter appAdapter;
    public LinearLayout loadingLayout;
    public NestedScrollView contentScroll;
    public LinearLayout emptyStateLayout;
    public MaterialTextView appsCountText;
    public TextInputEditText searchField;
    public MaterialButton clearSearchButton, searchButton, clearEmptyButton;

    /**
     * allApps holds every loaded entry; filteredApps is the list the adapter shows, so filtering
     * changes this list and not the adapter reference.
     */
    public ArrayList allApps;
    public ArrayList filteredApps;
    public SharedPreferences prefs;
    public LiquidGlassSwitch bwAlbumArtSwitch;
    
    // Executor for background app loading
    public ExecutorService executor;
    public Handler mainHandler;

    /**
     * Separate from mainHandler; the debounced search is posted here, which lets onDestroy clear
     * exactly these posts.
     */
    public Handler uiHandler;
    public AppEntry9 selectedApp;
    /** The pending debounced search, posted on uiHandler by the search field's watcher. */
    public TaskRunner2 appFilter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_select);
        
        // Applies window insets to the root layout with a fixed handler.
        InsetsHelper.apply(findViewById(R.id.main), new ThrowingHelpers(24));

        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        uiHandler = new Handler(Looper.getMainLooper());

        // Views
        loadingLayout = findViewById(R.id.loadingLayout);
        contentScroll = findViewById(R.id.mainContent);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        CircularProgressIndicator progressBar = findViewById(R.id.progressBar);
        appsCountText = findViewById(R.id.appsCountText);
        appList = findViewById(R.id.recyclerView);
        searchField = findViewById(R.id.searchField);
        searchButton = findViewById(R.id.searchButton);
        clearSearchButton = findViewById(R.id.clearSearchButton);
        clearEmptyButton = findViewById(R.id.clearSearchEmptyButton);
        bwAlbumArtSwitch = findViewById(R.id.switch_bw_album_art);
        View bwSwitchRow = findViewById(R.id.bw_switch_row);
        // The row is hidden unless the layout has it, and this screen always shows it.
        if (bwSwitchRow != null) bwSwitchRow.setVisibility(View.VISIBLE);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);

        // Toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        MaterialTextView customTitle = findViewById(R.id.custom_title);
        if (customTitle != null) {
            customTitle.setText("Select Music App");
        }
        toolbar.setNavigationOnClickListener(new SelectorClickListener(this, 1));

        // RecyclerView
        appList.setLayoutManager(new LinearLayoutManager(this));
        allApps = new ArrayList();
        filteredApps = new ArrayList();
        // The adapter is given the same filteredApps instance, so changing that list and notifying
        // the adapter updates the rows.
        appAdapter = new SelectionAdapter(this, filteredApps);
        appList.setAdapter(appAdapter);

        // Search
        searchField.addTextChangedListener(new ModeTextWatcher(this, 12));

        if (clearSearchButton != null) clearSearchButton.setOnClickListener(new SelectorClickListener(this, 2));
        if (searchButton != null) searchButton.setOnClickListener(new SelectorClickListener(this, 3));
        
        searchField.setOnEditorActionListener(new EditorActionHandler(this, 8));

        if (clearEmptyButton != null) clearEmptyButton.setOnClickListener(new SelectorClickListener(this, 0));

        if (bwAlbumArtSwitch != null) {
            // The switch starts from the stored "bw_album_art" value, false when it has never been
            // set.
            boolean isBwEnabled = prefs.getBoolean("bw_album_art", false);
            bwAlbumArtSwitch.setChecked(isBwEnabled);
            bwAlbumArtSwitch.setOnCheckedChangeListener(new EventRouter(5, this));
        }

        // Load apps on the UI thread first, then in the background
        runOnUiThread(new AppListLoader(this, 6));
        executor.execute(new AppListLoader(this, 7));

        // Hint shown when the screen is opened from a widget.
        if (savedInstanceState == null
                && getIntent().getBooleanExtra("select_music_app_from_widget", false)) {
            Toast.makeText(this, "Choose a music app to open from your widgets.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after super.onBackPressed so it applies to the finishing
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * A plain, case-sensitive substring test against ten fixed words. For example,
     * "com.example.musicplayer" matches on "music", but an upper-case "Music" in a name would not.
     * A null name throws.
     */
    public static boolean isMusicApp(String packageName) {
        return packageName.contains("music") ||
               packageName.contains("spotify") ||
               packageName.contains("youtube") ||
               packageName.contains("gaana") ||
               packageName.contains("jiosavn") ||
               packageName.contains("wynk") ||
               packageName.contains("soundcloud") ||
               packageName.contains("pandora") ||
               packageName.contains("tidal") ||
               packageName.contains("deezer");
    }

    /**
     * Example: 40 apps loaded, 5 shown, query "so" gives 5 of 40 apps match "so". A non-empty
     * query that matches all 40 uses the "found" wording. An empty query always uses the
     * "available" wording with the total count.
     */
    public final void updateAppsCount() {
        if (appsCountText != null) {
            int totalApps = allApps.size();
            int filteredCount = filteredApps.size();

            // Without a search field the query counts as empty, so the total-count wording is
            // used.
            String searchQuery = searchField != null ? WidgetUtils.getText(searchField) : "";
            String countText;
            if (searchQuery.isEmpty()) {
                countText = StringFormatter.format(totalApps, " apps available");
            } else {
                if (totalApps == filteredCount) {
                    countText = StringFormatter.format(totalApps, " apps found");
                } else {
                    countText = filteredCount + " of " + totalApps + " apps match \"" + searchQuery + "\"";
                }
            }
            appsCountText.setText(countText);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stop the background loader
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (uiHandler != null) {
            // Passing null removes every pending callback and message on uiHandler, so a queued
            // search cannot run against a destroyed screen.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
