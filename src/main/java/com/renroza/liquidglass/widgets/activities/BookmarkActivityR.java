/*
 * Editor for a widget's open-ended bookmark list. onCreate reads the widget id, reports RESULT_OK,
 * and loads the stored JSON into the bookmarks list that the adapter shows. When nothing is
 * stored, it seeds three defaults, saves them and broadcasts a widget update. Adding, editing and
 * removing all change that one list and end in saveAndNotify. That call rewrites the whole list as
 * JSON in the per-widget file and key, then asks BookmarkListWidgetR to redraw this id. Edits and
 * removals arrive through BookmarkItemListener, because the adapter is given this activity as its
 * listener.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkListWidgetR;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BookmarkItem;
import unnamed.BookmarkItemListener;
import unnamed.BookmarkTextWatcher;
import unnamed.EditorActionHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.ViewClickDispatcher;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;
import unnamed.SelectionAdapter;

public class BookmarkActivityR extends BaseActivity implements BookmarkItemListener {
    private static final int MAX_NAME_LENGTH = 50;
    private static final int MAX_URL_LENGTH = 200;
    public TextInputEditText nameInput, urlInput;
    public RecyclerView bookmarkList;
    public SelectionAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so insertions and removals here are paired
     * with adapter notify calls.
     */
    public ArrayList<BookmarkItem> bookmarks;
    public int appWidgetId;
    public Gson gson;

    // Default fallback values
    public static final BookmarkItem[] DEFAULT_BOOKMARKS = {new BookmarkItem("Google", "https://www.google.com"),
            new BookmarkItem("Example", "https://www.example.com"), new BookmarkItem("Wikipedia", "https://www.wikipedia.org")};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        gson = new Gson();

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        }

        nameInput = findViewById(R.id.nameEditText);
        urlInput = findViewById(R.id.urlEditText);
        View addButton = findViewById(R.id.addButton);
        bookmarkList = findViewById(R.id.bookmarkList);

        nameInput.addTextChangedListener(new BookmarkTextWatcher(this, 0));
        urlInput.addTextChangedListener(new BookmarkTextWatcher(this, 1));

        bookmarks = new ArrayList<>();
        // The adapter is built over bookmarks before anything is loaded, which is why onCreate
        // ends with notifyDataSetChanged.
        adapter = new SelectionAdapter(this, bookmarks, this, 1);

        WidgetHelper.setLinearLayoutManager(bookmarkList);
        bookmarkList.setAdapter(adapter);

        SharedPreferences prefs = getSharedPreferences("BookmarkPrefs_" + appWidgetId, MODE_PRIVATE);
        String bookmarksJson = WidgetHelper.getIndexedString(new StringBuilder("bookmarks_json_"), appWidgetId, prefs, "");

        bookmarks.clear();
        if (!bookmarksJson.isEmpty()) {
            Type type = new TypeToken<List<BookmarkItem>>() {}.getType();
            // The stored list is taken whole, with no cap on how many bookmarks it holds.
            List<BookmarkItem> loadedItems = gson.fromJson(bookmarksJson, type);
            // A null result leaves the list empty without writing defaults; defaults are seeded
            // only when the stored string itself is empty.
            if (loadedItems != null) {
                bookmarks.addAll(loadedItems);
            }
        } else {
            // Fallback when SharedPreferences JSON data is missing
            // Three working URL for first widget load
            for (int i = 0; i < 3; i++) {
                // Fresh copies are needed because onItemEdited changes items in place; adding the
                // static objects would let an edit alter DEFAULT_BOOKMARKS itself.
                bookmarks.add(new BookmarkItem(DEFAULT_BOOKMARKS[i].name, DEFAULT_BOOKMARKS[i].url));
            }
            // Written to the same file and key that saveAndNotify uses.
            String json = gson.toJson(bookmarks);
            SharedPreferences.Editor editor = getSharedPreferences("BookmarkPrefs_" + appWidgetId, MODE_PRIVATE).edit();
            editor.putString("bookmarks_json_" + appWidgetId, json);
            editor.apply();

            // Sync widget initially with defaults
            Intent ri = new Intent(this, BookmarkListWidgetR.class);
            ri.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            ri.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            sendBroadcast(ri);
        }
        adapter.notifyDataSetChanged();

        urlInput.setOnEditorActionListener(new EditorActionHandler(this, 2));

        addButton.setOnClickListener(new ViewClickDispatcher(4, this));
    }

    public final void addBookmark() {
        String name = WidgetUtils.getTrimmedText(nameInput);
        String url = WidgetUtils.getTrimmedText(urlInput);

        // Checks run in order: both fields filled, then name length, then URL length. Each failure
        // shows a toast and adds nothing, and the two length failures also vibrate.
        if (name.isEmpty() || url.isEmpty()) {
            Toast.makeText(this, "Please enter both name and URL", Toast.LENGTH_SHORT).show();
            return;
        }

        if (name.length() > MAX_NAME_LENGTH) {
            vibrate();
            Toast.makeText(this, "Maximum " + MAX_NAME_LENGTH + " characters for name", Toast.LENGTH_SHORT).show();
            return;
        }

        if (url.length() > MAX_URL_LENGTH) {
            vibrate();
            Toast.makeText(this, "Maximum " + MAX_URL_LENGTH + " characters for URL", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "https://" + url;

        bookmarks.add(new BookmarkItem(name, url));
        // The new item was appended, so its index is size minus one.
        adapter.notifyItemInserted(bookmarks.size() - 1);
        nameInput.setText("");
        urlInput.setText("");
        nameInput.requestFocus();

        // The fields are cleared first; the list being saved already contains the new item.
        saveAndNotify();
    }

    /**
     * apply() updates the in-memory prefs at once and writes to disk in the background, so prefs
     * read in this process right after the broadcast already return the new JSON.
     */
    public final void saveAndNotify() {
        String json = gson.toJson(bookmarks);
        SharedPreferences.Editor editor = getSharedPreferences("BookmarkPrefs_" + appWidgetId, MODE_PRIVATE).edit();
        editor.putString("bookmarks_json_" + appWidgetId, json);
        editor.apply();

        Intent ri = new Intent(this, BookmarkListWidgetR.class);
        ri.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ri.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        sendBroadcast(ri);
    }

    @Override
    public final void onItemRemoved(int position) {
        // position must be a current index. remove(int) shifts later items down, and the range
        // change rebinds rows from position onward so they match their new indices.
        bookmarks.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, bookmarks.size());
        saveAndNotify();
    }

    @Override
    public final void onItemEdited(int position, String newName, String newUrl) {
        String finalUrl = newUrl.trim();
        if (!finalUrl.startsWith("http://") && !finalUrl.startsWith("https://")) finalUrl = "https://" + finalUrl;
        bookmarks.get(position).name = newName.trim();
        bookmarks.get(position).url = finalUrl;
        saveAndNotify();
    }

    public final void vibrate() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Gives one 300 ms pulse at the default amplitude; if no vibrator service is returned,
        // nothing happens.
        if (v != null) v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
