/*
 * Edits a bulleted note belonging to one widget instance and keeps it in a per-widget
 * "ReminderPrefs_<id>" preference file. onCreate fills an ArrayList from the saved newline-joined
 * content, or on first use from four reflective default lines, and shows it through
 * SelectionAdapter. addNote, editItem and removeItem change that list in place and then call
 * saveNote, which writes the title and items back and broadcasts an update to NoteWidgetR for this
 * id. The list object handed to the adapter is never replaced, only cleared and refilled.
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
import com.renroza.liquidglass.widgets.componants.creative.NoteWidgetR;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseActivity;
import unnamed.EditorActionHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.NoteItemListener;
import unnamed.NoteTextWatcherR;
import unnamed.SelectionAdapter;
import unnamed.ViewClickDispatcher;
import unnamed.ViewTouchListener;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;

public class NoteActivityR extends BaseActivity implements NoteItemListener {

    /**
     * Used only when the content key is absent for this widget; every line already begins with the
     * "• " bullet the editing methods enforce.
     */
    public static final String[] defaultItems = {
            "• Wake up early and freshened up",
            "• Checked phone for updates and messages",
            "• Went out for a short walk or got some fresh air",
            "• Spent some time thinking or exploring new ideas"
    };
    public TextInputEditText titleEditText;
    public TextInputEditText contentEditText;
    public RecyclerView reminderList;
    public SelectionAdapter adapter;
    public ArrayList items;
    public int widgetId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the widget id is set before any editing, so leaving the screen by any
        // path reports success to the host.
        setResult(Activity.RESULT_OK, resultValue);

        titleEditText = findViewById(R.id.titleEditText);
        contentEditText = findViewById(R.id.contentEditText);
        reminderList = findViewById(R.id.reminderList);

        contentEditText.addTextChangedListener(new NoteTextWatcherR(this, 0));
        titleEditText.addTextChangedListener(new NoteTextWatcherR(this, 1));

        titleEditText.setOnTouchListener(new ViewTouchListener(3, this));

        items = new ArrayList<>();
        adapter = new SelectionAdapter(this, items, this, 7);
        WidgetHelper.setLinearLayoutManager(reminderList);
        reminderList.setAdapter(adapter);

        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
        String savedTitle = WidgetHelper.getIndexedString(new StringBuilder("title_"), widgetId, prefs, "");
        String savedContent = WidgetHelper.getIndexedString(new StringBuilder("content_"), widgetId, prefs, "");

        // A blank saved title is shown as "Note".
        if (savedTitle.isEmpty()) titleEditText.setText("Note");
        else titleEditText.setText(savedTitle);

        items.clear();

        // Non-empty content like "• A\n• B" becomes two items; an absent key triggers seeding and
        // an immediate save; a key holding "" means the user deleted everything, so the list is
        // left empty rather than reseeded.
        if (!savedContent.isEmpty()) {
            String[] lines = savedContent.split("\n");
            items.addAll(Arrays.asList(lines));
        } else if (!prefs.contains("content_" + widgetId)) {
            items.addAll(Arrays.asList(defaultItems));

            StringBuilder defaultContent = new StringBuilder();

            // Builds the newline-joined form with no trailing newline, matching what saveNote
            // stores and what the split above expects.
            for (Object item : items) {
                String line = (String) item;
                if (defaultContent.length() > 0) defaultContent.append("\n");
                defaultContent.append(line);
            }

            // The seeded title and content are written at once, so the content key exists on the
            // next launch and the defaults are not reloaded.
            SharedPreferences prefs2 = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs2.edit();
            editor.putString("title_" + widgetId, "Note");
            editor.putString("content_" + widgetId, defaultContent.toString());
            editor.apply();

            // Refreshes the widget so it shows the seeded lines before any user edit.
            notifyWidgetUpdate();
        }

        adapter.notifyDataSetChanged();

        contentEditText.setOnEditorActionListener(new EditorActionHandler(this, 10));

        findViewById(R.id.addButton).setOnClickListener(new ViewClickDispatcher(21, this));
    }


    public final void addNote() {
        String text = WidgetUtils.readText(contentEditText);

        if (text.isEmpty()) return;

        // The 50-character limit applies to the raw text, before the bullet is added, so an item
        // can end up 52 characters long; oversized input triggers a 300 ms vibration and a toast
        // and changes nothing.
        if (text.length() > 50) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            Toast.makeText(this, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: "Call mom" is stored as "• Call mom"; text already starting with "• " is kept
        // unchanged.
        String newItem = text.startsWith("• ") ? text : ("• " + text);
        items.add(newItem);
        adapter.notifyItemInserted(items.size() - 1);
        // Clearing the field after insertion readies it for the next entry; the list is then
        // saved.
        contentEditText.setText("");
        saveNote();
    }

    /**
     * Broadcasts the widget update action explicitly to NoteWidgetR with a one-element id array,
     * so only this widget instance is named in the update.
     */
    public final void notifyWidgetUpdate() {
        Intent refreshIntent = new Intent(this, NoteWidgetR.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] widgetIds = new int[]{widgetId};

        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

        sendBroadcast(refreshIntent);
    }

    @Override
    public final void editItem(int position, String newText) {
        // Whitespace is removed first so the bullet test sees the real start of the text; "  • x "
        // is stored as "• x".
        String trimmed = newText.trim();

        if (!trimmed.startsWith("• ")) trimmed = "• " + trimmed;

        items.set(position, trimmed);
        saveNote();
    }

    @Override
    public final void removeItem(int position) {
        items.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds every row from the removed index onward so the positions they report match the
        // list after removal.
        adapter.notifyItemRangeChanged(position, items.size());
        saveNote();
    }

    /**
     * Items are joined with "\n" and no trailing newline, matching the split in onCreate. An empty
     * list writes "", and the next launch loads it as an empty list.
     */
    public final void saveNote() {
        StringBuilder content = new StringBuilder();

        for (Object item : items) {
            String line = (String) item;

            if (content.length() > 0) content.append("\n");

            content.append(line);
        }

        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saves the current title field together with the items, so title edits persist on any
        // list change.
        editor.putString("title_" + widgetId, titleEditText.getText().toString());
        editor.putString("content_" + widgetId, content.toString());
        editor.apply();

        notifyWidgetUpdate();
    }

}
