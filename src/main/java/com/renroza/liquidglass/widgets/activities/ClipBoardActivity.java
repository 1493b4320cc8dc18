/*
 * Lets the user keep a bulleted list of short text items for one home-screen widget and pushes
 * each saved change to that widget. onCreate reads the widget id from the launching intent, loads
 * the list from a per-widget preferences file, seeds four defaults on first use, and binds the
 * list to the RecyclerView through a SelectionAdapter that gets this activity as its
 * ClipItemListener. addItem, removeItem and editItem change the items list and each ends with
 * saveItems, which rewrites the stored string and broadcasts an update to ClipBoardListWidget.
 */
package com.renroza.liquidglass.widgets.activities;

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
import com.renroza.liquidglass.widgets.componants.creative.ClipBoardListWidget;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseActivity;
import unnamed.ClipItemListener;
import unnamed.EdgeToEdgeHelper;
import unnamed.EditorActionHandler;
import unnamed.ModeTextWatcher;
import unnamed.SelectionAdapter;
import unnamed.ViewClickDispatcher;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;

public class ClipBoardActivity extends BaseActivity implements ClipItemListener {

    public TextInputEditText contentInput;
    public RecyclerView reminderList;
    /**
     * Passed to the adapter at creation and only changed in place afterwards; addItem and
     * removeItem follow each change with a matching adapter notification.
     */
    public ArrayList<String> items;
    public SelectionAdapter adapter;
    /**
     * Keys all storage: for id 42 the file is "ReminderPrefs_42" and the key "content_42"; with no
     * id in the intent, INVALID_APPWIDGET_ID (0) gives "ReminderPrefs_0".
     */
    public int widgetId;

    public static final String[] defaultItems = {
            "• Wake up early and freshened up",
            "• Checked phone for updates and messages",
            "• Went out for a short walk or got some fresh air",
            "• Spent some time thinking or exploring new ideas"
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_board_r);

        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The OK result carrying the widget id is set before anything else, so the caller receives
        // success whenever the activity finishes, including on back.
        setResult(RESULT_OK, resultValue);

        contentInput = findViewById(R.id.contentEditText);
        reminderList = findViewById(R.id.reminderList);

        contentInput.addTextChangedListener(new ModeTextWatcher(this, 9));

        items = new ArrayList<>();
        adapter = new SelectionAdapter(this, items, this, 7);

        WidgetUtils.setLinearLayoutManager(reminderList);
        reminderList.setAdapter(adapter);


        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
        // Read with "" as the fallback, so an empty result alone does not tell a missing key from
        // a stored empty list; the contains check below separates them.
        String savedContent = WidgetUtils.getIndexedString(new StringBuilder("content_"), widgetId, prefs, "");
        items.clear();

        // Content is stored as one newline-separated string per widget
        if (prefs.contains("content_" + widgetId)) {
            // An empty stored string, which saveItems writes when the list has no items, leaves
            // the list empty instead of bringing the defaults back.
            if (!savedContent.isEmpty()) {
                // Each newline marks an item boundary, and split also drops trailing empty
                // strings.
                String[] loadedItems = savedContent.split("\n");
                items.addAll(Arrays.asList(loadedItems));
            }
        } else {
            // Nothing has been saved for this widget yet, so the list starts as the four
            // defaults.
            items.addAll(Arrays.asList(defaultItems));

            // Same join as saveItems, done here so the seeded defaults are stored at once and the
            // key exists on the next launch.
            StringBuilder contentBuilder = new StringBuilder();
            for (String item : items) {
                if (contentBuilder.length() > 0) contentBuilder.append("\n");
                contentBuilder.append(item);
            }
            SharedPreferences.Editor editor = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE).edit();
            editor.putString("content_" + widgetId, contentBuilder.toString());
            editor.apply();

            // Explicit broadcast to the widget provider for this one id, so it redraws with the
            // seeded list.
            Intent intent = new Intent(this, ClipBoardListWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            sendBroadcast(intent);
        }

        // One full refresh, since the list was filled without per-item notifications.
        adapter.notifyDataSetChanged();

        contentInput.setOnEditorActionListener(new EditorActionHandler(this, 5));

        findViewById(R.id.addButton).setOnClickListener(new ViewClickDispatcher(8, this));
    }

    /**
     * Rejects empty input silently, and input over 50 characters with a 300 ms vibration and a
     * toast; accepted text is appended, the input cleared, and the list persisted.
     */
    public final void addItem() {
        String text = WidgetHelper.getText(contentInput);
        if (text.isEmpty()) return;
        if (text.length() > 50) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            Toast.makeText(this, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // The prefix is added after the length check, so a 50-character entry is stored as 52
        // characters; text already starting with "• " is kept as typed.
        String bulletedItem = text.startsWith("• ") ? text : "• " + text;

        items.add(bulletedItem);
        adapter.notifyItemInserted(items.size() - 1);
        contentInput.setText("");
        saveItems();
    }

    @Override
    public final void removeItem(int position) {
        // position must lie within the list, or ArrayList.remove throws IndexOutOfBoundsException.
        items.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds rows from the removed position onward, because each of them has moved up by one.
        adapter.notifyItemRangeChanged(position, items.size());
        saveItems();
    }

    @Override
    public final void editItem(int position, String newText) {
        // Trims, then adds the bullet when it is missing: "  buy milk " becomes "• buy milk" and a
        // blank edit becomes "• ". Unlike addItem, no length limit is checked and the adapter is
        // not notified.
        String updated = newText.trim();
        if (!updated.startsWith("• ")) {
            updated = "• " + updated;
        }

        items.set(position, updated);

        saveItems();
    }


    /**
     * Joins items with "\n" and no trailing separator: ["• a", "• b"] gives "• a\n• b" and an
     * empty list gives "". apply() updates the in-memory preferences at once and writes to disk in
     * the background, so the new value is already visible to readers in this process when the
     * broadcast goes out.
     */
    public final void saveItems() {
        StringBuilder contentBuilder = new StringBuilder();
        for (String item : items) {
            if (contentBuilder.length() > 0) {
                contentBuilder.append("\n");
            }
            contentBuilder.append(item);
        }
        SharedPreferences.Editor editor = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE).edit();
        editor.putString("content_" + widgetId, contentBuilder.toString());
        editor.apply();

        Intent intent = new Intent(this, ClipBoardListWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        sendBroadcast(intent);
    }

}
