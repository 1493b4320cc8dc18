package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity2;

/**
 * The OK button of the edit-note dialog: the trimmed text replaces the note's text and its row is
 * redrawn; empty text changes nothing and shows a toast. The note keeps its date. kind 0 is
 * NoteEditActivity, 1 NoteEditActivity2.
 */
public final class NoteEditSaveListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final EditText editText;
    public final NoteItem note;
    public final int position;
    public final int kind;

    public NoteEditSaveListener(BaseActivity activity, EditText editText, NoteItem note, int position, int kind) {
        this.activity = activity;
        this.editText = editText;
        this.note = note;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = WidgetHelpers.getTrimmedText(editText);
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(activity, R.string.note_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        note.text = text;
        if (kind == 0) {
            ((NoteEditActivity) activity).notesAdapter.notifyItemChanged(position);
        } else {
            ((NoteEditActivity2) activity).notesAdapter.notifyItemChanged(position);
        }
    }
}
