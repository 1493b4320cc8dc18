/*
 * Editing screen for the notes of one styled note widget instance. It needs a widget id in the
 * launch extras and closes without one; otherwise it reports RESULT_OK for that id, registers a
 * back-press callback, loads the notes through StyleNoteWidget.loadNotes into the notes list, and
 * attaches a MultiTypeAdapter and an ItemTouchHelper driven by ReorderSwipeCallback to the
 * recycler. The add and save buttons get NoteSaveClickListener handlers, and updateEmptyState
 * switches between the empty message and the list.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidget;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.MultiTypeAdapter;
import unnamed.NoteSaveClickListener;
import unnamed.ReorderSwipeCallback;
import unnamed.WidgetHelper;

public class NoteEditActivity extends BaseActivity {

    public static final int DEFAULT = 0x00000000;
    /**
     * Starts invalid so that a launch with no extras, or extras lacking the id, ends in the early
     * finish.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public EditText noteEditText;
    public RecyclerView notesRecycler;
    public TextView emptyView;

    /**
     * Final and refilled in place by onCreate, so the list reference itself never changes.
     */
    public final ArrayList notes = new ArrayList<>();
    public MultiTypeAdapter notesAdapter;

    public ItemTouchHelper itemTouchHelper;

    /**
     * Exactly one of the empty message and the list is visible: an empty notes list shows the
     * message and hides the recycler, any note does the reverse.
     */
    public final void updateEmptyState() {
        boolean empty = notes.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        notesRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Reported before any editing, so the host gets success for this widget even if the user
        // leaves without saving.
        setResult(Activity.RESULT_OK, resultValue);

        // Tying the callback to this activity as lifecycle owner lets the dispatcher drop it when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this, 24));

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit_note);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        noteEditText = findViewById(R.id.noteEditText);
        notesRecycler = findViewById(R.id.notesRecycler);
        emptyView = findViewById(R.id.emptyView);

        // Cleared before filling so the list holds exactly what loadNotes returns for this widget
        // id.
        notes.clear();
        notes.addAll(StyleNoteWidget.loadNotes(widgetId, this));

        notesAdapter = new MultiTypeAdapter(this, 5);
        WidgetHelper.setLinearLayoutManager(notesRecycler);
        notesRecycler.setAdapter(notesAdapter);

        itemTouchHelper = new ItemTouchHelper(new ReorderSwipeCallback(this,2, false));
        // Attaching to the recycler is what makes the drag and swipe gestures of the callback take
        // effect on the rows.
        itemTouchHelper.attachToRecyclerView(notesRecycler);

        MaterialButton addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(new NoteSaveClickListener(this, 0));

        MaterialButton saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new NoteSaveClickListener(this, 1));

        // Run after loading so the first frame reflects whether any notes exist.
        updateEmptyState();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow re-sends RESULT_OK with the id and closes; other menu items fall
        // through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            Intent resultValue = new Intent();

            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
