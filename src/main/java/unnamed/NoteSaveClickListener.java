/*
 * Handles the two buttons of the note editor: mode 0 appends the typed note to the list on screen,
 * and any other mode saves the list to the widget and closes the editor. Both take the trimmed
 * text from the activity's edit field and stamp new notes with the current time. Saving persists
 * the whole list, resets the widget's stored note index when it no longer points into the list,
 * redraws the widget and returns RESULT_OK with the widget id.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidget;

import java.util.ArrayList;

public final class NoteSaveClickListener implements View.OnClickListener {
    public final NoteEditActivity activity;
    public final int mode;

    public NoteSaveClickListener(final NoteEditActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (mode) {
            case 0:
                // Mode 0 changes only the list on screen; nothing reaches the widget until the
                // save mode runs.
                final ArrayList<NoteItem> list = activity.notes;
                final String trimmedText = WidgetHelpers.getTrimmedText(activity.noteEditText);
                // An empty result only shows the note_empty toast; the list and the field stay
                // unchanged.
                if (TextUtils.isEmpty(trimmedText)) {
                    Toast.makeText(activity, R.string.note_empty, Toast.LENGTH_SHORT).show();
                }
                else {
                    list.add(new NoteItem(trimmedText, System.currentTimeMillis()));
                    // The new item sits at the last index, e.g. a list grown to 4 notes reports
                    // position 3.
                    activity.notesAdapter.notifyItemInserted(list.size() - 1);
                    // Rebinds every row from 0 to the new size, not only the inserted one.
                    activity.notesAdapter.notifyItemRangeChanged(0, list.size());
                    activity.noteEditText.setText("");
                    activity.notesRecycler.scrollToPosition(list.size() - 1);
                    activity.updateEmptyState();
                }
                break;
            default:
                final ArrayList<NoteItem> list2 = activity.notes;
                final String trimmedText2 = WidgetHelpers.getTrimmedText(activity.noteEditText);
                // Text still in the field is added before saving; empty text adds nothing but the
                // save still goes ahead.
                if (!TextUtils.isEmpty(trimmedText2)) {
                    list2.add(new NoteItem(trimmedText2, System.currentTimeMillis()));
                    activity.noteEditText.setText("");
                }
                // Writes the full list for this widget id, including any note just taken from the
                // field.
                StyleNoteWidget.saveNotes(activity.widgetId, activity, list2);
                final int int1 = PreferenceManager.getDefaultSharedPreferences(activity).getInt(StyleNoteWidget.noteIndexKey(activity.widgetId), 0);
                // Example: with 3 notes a stored index of 3 or -1 is reset to 0; with an empty
                // list any index, even 0, is rewritten as 0.
                if (int1 < 0 || int1 >= list2.size()) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(StyleNoteWidget.noteIndexKey(activity.widgetId), 0).apply();
                }
                final AppWidgetManager instance = AppWidgetManager.getInstance(activity);
                // Redraws with the widget's current size options so the saved list appears at
                // once.
                StyleNoteWidget.updateWidget(activity, instance, activity.widgetId, instance.getAppWidgetOptions(activity.widgetId));
                Toast.makeText(activity, R.string.note_saved, Toast.LENGTH_SHORT).show();
                final Intent intent = new Intent();
                intent.putExtra("appWidgetId", activity.widgetId);
                // The "appWidgetId" extra tells the host which widget this result is for.
                activity.setResult(Activity.RESULT_OK, intent);
                // finish comes after setResult so the caller receives the widget id and RESULT_OK.
                activity.finish();
                break;
        }
    }
}
