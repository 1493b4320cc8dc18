/*
 * Configuration screen for a widget with exactly three bookmark slots. onCreate takes the widget
 * id from the launching intent and reports RESULT_OK for it. It reads a JSON bookmark list from a
 * SharedPreferences file named per widget and copies up to three entries into paired name and URL
 * fields. When nothing usable is stored, it uses the built-in defaults instead. No saving happens
 * in this class; the floating button gets a ViewClickDispatcher holding this activity, whose input
 * arrays and appWidgetId are public.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BookmarkItem;
import unnamed.EdgeToEdgeHelper;
import unnamed.ViewClickDispatcher;
import unnamed.WidgetHelper;

public class BookmarkActivityLongR extends BaseActivity {
    /**
     * Caps names both while typing, through LengthFilter, and when loading, where longer stored
     * names are cut: a stored "Wikipedia Home" appears as "Wikipedia".
     */
    private static final int MAX_NAME_LENGTH = 9;
    private static final int MAX_BOOKMARKS = 3;
    /**
     * Index i of nameInputs pairs with index i of urlInputs; both arrays are filled in onCreate
     * before any filter or text is applied to them.
     */
    public final TextInputEditText[] nameInputs = new TextInputEditText[MAX_BOOKMARKS];
    public final TextInputEditText[] urlInputs = new TextInputEditText[MAX_BOOKMARKS];
    public int appWidgetId;
    public Gson gson;

    // Default fallback values
    public static final BookmarkItem[] DEFAULT_BOOKMARKS = {new BookmarkItem("Google", "https://www.google.com"),
            new BookmarkItem("Example", "https://www.example.com"), new BookmarkItem("Wikipedia", "https://www.wikipedia.org")};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_long);
        gson = new Gson();

        // Without the extra, appWidgetId stays INVALID_APPWIDGET_ID, no result is set, and the
        // prefs below are still read from a file named with that value.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Setting the OK result up front means leaving with Back still reports this id to the
            // widget host as configured.
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        }

        nameInputs[0] = findViewById(R.id.bookmark_name_1);
        nameInputs[1] = findViewById(R.id.bookmark_name_2);
        nameInputs[2] = findViewById(R.id.bookmark_name_3);
        urlInputs[0] = findViewById(R.id.bookmark_url_1);
        urlInputs[1] = findViewById(R.id.bookmark_url_2);
        urlInputs[2] = findViewById(R.id.bookmark_url_3);

        // Apply maxLength to all inputs
        for (int i = 0; i < MAX_BOOKMARKS; i++) {
            nameInputs[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
            urlInputs[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        }

        // 1. Load the string which stores the 3 bookmarks
        SharedPreferences prefs = getSharedPreferences("BookmarkLongPrefs_" + appWidgetId, MODE_PRIVATE);
        // The empty-string default is what the check below treats as nothing stored.
        String bookmarksJson = WidgetHelper.getIndexedString(new StringBuilder("bookmarks_json_"), appWidgetId, prefs, "");

        // Parse up to 3 items defensively
        List<BookmarkItem> parsed = new ArrayList<>();
        if (!bookmarksJson.isEmpty()) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // BookmarkItem objects rather than plain maps.
                Type type = new TypeToken<List<BookmarkItem>>() {}.getType();
                List<BookmarkItem> items = gson.fromJson(bookmarksJson, type);
                if (items != null) {
                    for (BookmarkItem item : items) {
                        // Null entries are skipped and counting stops at three: a stored list [A,
                        // null, B, C, D] yields A, B, C.
                        if (item == null) continue;
                        parsed.add(item);
                        if (parsed.size() == MAX_BOOKMARKS) break;
                    }
                }
            } catch (Exception ignored) { }
        }

        // Fallback when SharedPreferences JSON data is missing
        // Three working URL for first widget load
        if (parsed.isEmpty()) {
            for (int i = 0; i < MAX_BOOKMARKS; i++) {
                parsed.add(DEFAULT_BOOKMARKS[i]);
                if (parsed.size() == MAX_BOOKMARKS) break;
            }
        }
        
        // 2. Add those 3 bookmark into the correct editText
        for (int i = 0; i < MAX_BOOKMARKS; i++) {
            // A stored list shorter than three, e.g. a single item, fills slot 0 and clears slots
            // 1 and 2.
            if (i < parsed.size()) {
                String name = parsed.get(i).name;
                String url = parsed.get(i).url;
                // Stored names can be longer than the typing limit, so they are truncated here as
                // well; a null name skips this and shows as empty.
                if (name != null && name.length() > MAX_NAME_LENGTH) {
                    name = name.substring(0, MAX_NAME_LENGTH);
                }
                nameInputs[i].setText(name != null ? name : "");
                urlInputs[i].setText(url != null ? url : "");
            } else {
                nameInputs[i].setText("");
                urlInputs[i].setText("");
            }
        }

        // 3. Show the save button
        // 4. Handle its click
        ExtendedFloatingActionButton saveFab = findViewById(R.id.saveFab);
        // The save action is reached only through this dispatcher, which is built with selector 3
        // and this activity.
        saveFab.setOnClickListener(new ViewClickDispatcher(3, this));
    }
}
