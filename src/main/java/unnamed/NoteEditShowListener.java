package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * When the edit-note dialog shows, its text field takes the focus and the keyboard opens. kind 0 is
 * NoteEditActivity, 1 NoteEditActivity2; both behave the same.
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
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
