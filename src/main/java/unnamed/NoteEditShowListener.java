package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * When the edit-note dialog shows, its text field takes the focus and the keyboard is asked for
 * once the field is laid out (TaskRunner2 action 1 for NoteEditActivity, kind 0, and action 2 for
 * NoteEditActivity2, kind 1).
 */
public final class NoteEditShowListener implements DialogInterface.OnShowListener {
    public final BaseActivity activity;
    public final EditText editText;
    public final int kind;

    public NoteEditShowListener(BaseActivity activity, EditText editText, int kind) {
        this.activity = activity;
        this.editText = editText;
        this.kind = kind;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        editText.requestFocus();
        editText.post(new TaskRunner2(kind + 1, activity, editText));
    }
}
