/*
 * Lets the user keep a per-widget bookmark list and pushes every change to BookmarkListWidget.
 * onCreate reads the widget id and sets RESULT_OK right away when it is valid. It then loads the
 * list as Gson JSON from a preferences file named for that id, or seeds, saves and broadcasts four
 * defaults when nothing is stored. addBookmark, removeBookmark and editBookmark change the
 * bookmarks list shared with the SelectionAdapter, which receives this activity as its
 * BookmarkCallback. Each of them then calls saveBookmarks, which rewrites the whole JSON and sends
 * an update broadcast for this single widget id.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkListWidget;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookmarkTextWatcher;
import unnamed.WidgetHelper;
import unnamed.BookmarkCallback;
import unnamed.ViewClickDispatcher;
import unnamed.BookmarkItem;
import unnamed.WidgetUtils;
import unnamed.BaseActivity;
import unnamed.EditorActionHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.SelectionAdapter;

public class BookmarkActivity extends BaseActivity implements BookmarkCallback {
    public TextInputEditText nameEditText;
    public TextInputEditText urlEditText;
    public RecyclerView bookmarkList;
    public SelectionAdapter bookmarkAdapter;
    public ArrayList<BookmarkItem> bookmarks;
    /**
     * A single Gson instance is used both to read the stored list and to write every save.
     */
    public Gson gson;

    public int appWidgetId;

    /**
     * Seeds for a widget with no saved JSON; onCreate copies each one into a new item, so later
     * edits never alter these shared static instances.
     */
    public static final BookmarkItem[] defaultBookmarks = {
        new BookmarkItem("Google", "https://www.google.com"),
        new BookmarkItem("Example", "https://www.example.com"),
        new BookmarkItem("Wikipedia", "https://www.wikipedia.org"),
        new BookmarkItem("GitHub", "https://www.github.com")
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);

        // Initialize Gson
        gson = new Gson();

        // With a valid id the result is OK at once, so the widget stays even if the user leaves
        // without adding anything. With an invalid id no result is set, and the preference names
        // end in that invalid value.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent resultValue = new Intent().putExtra("appWidgetId", appWidgetId);
            setResult(Activity.RESULT_OK, resultValue);
        }

        // Initialize views
        nameEditText = findViewById(R.id.nameEditText);
        urlEditText = findViewById(R.id.urlEditText);
        bookmarkList = findViewById(R.id.bookmarkList);

        // Set up text change listeners
        nameEditText.addTextChangedListener(new BookmarkTextWatcher(this, 0));
        urlEditText.addTextChangedListener(new BookmarkTextWatcher(this, 1));

        // Initialize bookmarks list
        bookmarks = new ArrayList<>();
        // The adapter holds this same list instance, so loading below must mutate it with clear
        // and addAll rather than replace it.
        bookmarkAdapter = new SelectionAdapter(this, bookmarks, this, 1);
        WidgetHelper.setLinearLayoutManager(bookmarkList);
        bookmarkList.setAdapter(bookmarkAdapter);

        // Load saved bookmarks
        SharedPreferences prefs = getSharedPreferences("BookmarkPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        // An empty string means nothing has been stored yet, which selects the seeding branch.
        String savedBookmarks = WidgetHelper.getIndexedString(new StringBuilder("bookmarks_json_"), appWidgetId, prefs, "");

        bookmarks.clear();
        
        if (!savedBookmarks.isEmpty()) {
            // The list type from ItemListTypeTokenOne tells Gson to build BookmarkItem elements; a
            // stored JSON null yields null, hence the check.
            Type type = new ItemListTypeTokenOne().getType();
            List<BookmarkItem> loadedBookmarks = gson.fromJson(savedBookmarks, type);
            if (loadedBookmarks != null) {
                bookmarks.addAll(loadedBookmarks);
            }
        } else {
            for (BookmarkItem bookmark : defaultBookmarks) {
                bookmarks.add(new BookmarkItem(bookmark.name, bookmark.url));
            }
            
            // The seeded list is stored under the same name and key that saveBookmarks uses, and
            // the widget is told to redraw.
            String json = gson.toJson(bookmarks);
            SharedPreferences.Editor editor = getSharedPreferences("BookmarkPrefs_" + appWidgetId, MODE_PRIVATE).edit();
            String key = "bookmarks_json_" + appWidgetId;
            editor.putString(key, json);
            editor.apply();
            
            Intent updateIntent = new Intent(this, BookmarkListWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = { appWidgetId };
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(updateIntent);
        }
        
        // Update the UI
        bookmarkAdapter.notifyDataSetChanged();

        // Handle keyboard actions
        urlEditText.setOnEditorActionListener(new EditorActionHandler(this, 1));

        // Setup add button
        findViewById(R.id.addButton).setOnClickListener(new ViewClickDispatcher(2, this));
    }

    /**
     * Validates and appends a bookmark. Empty fields only show a toast; a name over 50 or a URL
     * over 200 characters also vibrates. The limits are checked before the scheme is added, so a
     * 200-character bare URL is stored as 208 characters.
     */
    public final void addBookmark() {
        String name = WidgetUtils.getTrimmedText(nameEditText);
        String url = WidgetUtils.getTrimmedText(urlEditText);

        if (name.isEmpty() || url.isEmpty()) {
            Toast.makeText(this, "Please enter both name and URL", Toast.LENGTH_SHORT).show();
            return;
        }

        if (name.length() > 50) {
            vibrate();
            Toast.makeText(this, "Maximum 50 characters for name", Toast.LENGTH_SHORT).show();
            return;
        }

        if (url.length() > 200) {
            vibrate();
            Toast.makeText(this, "Maximum 200 characters for URL", Toast.LENGTH_SHORT).show();
            return;
        }

        // Add https:// if no protocol is specified
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // The prefix test is case sensitive; an 11-character input without a lowercase scheme
            // becomes 19 characters.
            url = "https://" + url;
        }

        // Add to list
        bookmarks.add(new BookmarkItem(name, url));
        // Only the appended row, at the last index, is announced to the adapter.
        bookmarkAdapter.notifyItemInserted(bookmarks.size() - 1);

        // Clear input fields
        nameEditText.setText("");
        urlEditText.setText("");
        nameEditText.requestFocus();

        saveBookmarks();
    }

    @Override
    public final void removeBookmark(int position) {
        // The position must be a valid index, or remove throws. After removal, the rows from that
        // position onward are rebound because their indices shifted.
        bookmarks.remove(position);
        bookmarkAdapter.notifyItemRemoved(position);
        bookmarkAdapter.notifyItemRangeChanged(position, bookmarks.size());
        saveBookmarks();
    }

    @Override
    public final void editBookmark(int position, String newTitle, String newUrl) {
        String url = newUrl.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        
        bookmarks.get(position).name = newTitle.trim();
        bookmarks.get(position).url = url;
        saveBookmarks();
    }

    public final void saveBookmarks() {
        // Serializes the entire list under "bookmarks_json_" plus the id in that widget's own
        // preferences file; apply writes asynchronously. The explicit update broadcast carries a
        // one-element id array, so BookmarkListWidget is asked to redraw only this widget.
        String json = gson.toJson(bookmarks);
        SharedPreferences.Editor editor = getSharedPreferences("BookmarkPrefs_" + appWidgetId, MODE_PRIVATE).edit();
        String key = "bookmarks_json_" + appWidgetId;
        editor.putString(key, json);
        editor.apply();

        Intent updateIntent = new Intent(this, BookmarkListWidget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = { appWidgetId };
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(updateIntent);
    }

    public final void vibrate() {
        // Gives one 300 ms pulse at default amplitude, and does nothing if no vibrator service is
        // returned.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
