/*
 * Edits a bulleted list of short text items stored per home-screen widget and sends each saved
 * change to ClipBoardListWidgetR. onCreate takes the widget id from the intent, loads the
 * newline-joined list from that widget's preferences (writing four defaults when the key is
 * absent), and binds it to the RecyclerView through a SelectionAdapter with this activity as its
 * ClipItemListener. addItem, removeItem and editItem mutate the items list, and each finishes
 * through saveItems, which stores the whole list and broadcasts a widget update.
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
import com.renroza.liquidglass.widgets.componants.creative.ClipBoardListWidgetR;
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

public class ClipBoardActivityR extends BaseActivity implements ClipItemListener {

    public TextInputEditText contentInput;
    public RecyclerView reminderList;
    /**
     * Handed to the adapter once and then only mutated in place; addItem and removeItem pair each
     * mutation with an adapter notification.
     */
    public ArrayList<String> items;
    public SelectionAdapter adapter;
    /**
     * Selects storage: id 7 uses file "ReminderPrefs_7" and key "content_7"; a missing extra falls
     * back to INVALID_APPWIDGET_ID (0).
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
        // Set up front so that finishing the activity in any way returns OK with this widget id to
        // the caller.
        setResult(RESULT_OK, resultValue);

        contentInput = findViewById(R.id.contentEditText);
        reminderList = findViewById(R.id.reminderList);

        contentInput.addTextChangedListener(new ModeTextWatcher(this, 10));

        items = new ArrayList<>();
        adapter = new SelectionAdapter(this, items, this, 7);

        WidgetUtils.setLinearLayoutManager(reminderList);
        reminderList.setAdapter(adapter);


        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
        // Falls back to "", so an empty value may mean either no key or a saved empty list.
        String savedContent = WidgetUtils.getIndexedString(new StringBuilder("content_"), widgetId, prefs, "");
        items.clear();

        // Content is stored as one newline-separated string per widget
        if (!savedContent.isEmpty()) {
            // Non-empty content is tried first; each newline splits off one item and trailing
            // empty pieces are dropped.
            String[] loadedItems = savedContent.split("\n");
            items.addAll(Arrays.asList(loadedItems));
        } else if (!prefs.contains("content_" + widgetId)) {
            // Defaults are used only when nothing has been saved for this widget yet.
            items.addAll(Arrays.asList(defaultItems));

            // Stores the seeded defaults right away so the key exists on later launches and they
            // are not seeded twice.
            StringBuilder contentBuilder = new StringBuilder();
            for (String item : items) {
                if (contentBuilder.length() > 0) contentBuilder.append("\n");
                contentBuilder.append(item);
            }
            SharedPreferences.Editor editor = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE).edit();
            editor.putString("content_" + widgetId, contentBuilder.toString());
            editor.apply();

            // Targets this widget's provider with just this id so it shows the seeded list.
            Intent intent = new Intent(this, ClipBoardListWidgetR.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            sendBroadcast(intent);
        }

        // When the key exists but holds "", neither branch runs and the list shown is empty.
        adapter.notifyDataSetChanged();

        contentInput.setOnEditorActionListener(new EditorActionHandler(this, 6));

        findViewById(R.id.addButton).setOnClickListener(new ViewClickDispatcher(9, this));
    }

    /**
     * Ignores empty input; over 50 characters it vibrates for 300 ms, shows a toast and keeps the
     * text, otherwise it appends, clears the input and saves.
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

        // The length check sees the text before the prefix, so a stored item can reach 52
        // characters; text typed with a leading "• " is not prefixed again.
        String bulletedItem = text.startsWith("• ") ? text : "• " + text;

        items.add(bulletedItem);
        // Only the new last row is announced, at index size - 1.
        adapter.notifyItemInserted(items.size() - 1);
        contentInput.setText("");
        saveItems();
    }

    @Override
    public final void removeItem(int position) {
        // An out-of-range position makes ArrayList.remove throw IndexOutOfBoundsException.
        items.remove(position);
        adapter.notifyItemRemoved(position);
        // Rows after the removed one shifted up, so they are rebound from position on.
        adapter.notifyItemRangeChanged(position, items.size());
        saveItems();
    }

    @Override
    public final void editItem(int position, String newText) {
        // " call mom" becomes "• call mom"; an all-space edit becomes "• ". No length limit is
        // applied and no adapter notification follows.
        String updated = newText.trim();
        if (!updated.startsWith("• ")) {
            updated = "• " + updated;
        }

        items.set(position, updated);

        saveItems();
    }


    /**
     * Builds one string with "\n" between items and none at the end, so an empty list stores "".
     * The write uses apply(), which updates the in-memory preferences immediately and saves to
     * disk later, and then the widget update is broadcast.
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

        Intent intent = new Intent(this, ClipBoardListWidgetR.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        sendBroadcast(intent);
    }
}
