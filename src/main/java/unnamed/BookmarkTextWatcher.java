package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.BookmarkActivity;
import com.renroza.liquidglass.widgets.activities.BookmarkActivityR;

/**
 * Keeps the new-bookmark fields of BookmarkActivity and BookmarkActivityR to their limits: mode 0
 * the name to 50 characters, any other mode the URL to 200. Longer text is cut, with a vibration
 * and a toast, as NoteTextWatcher does for notes.
 */
public final class BookmarkTextWatcher implements TextWatcher {
    public final int mode;
    public final Object activity;

    public BookmarkTextWatcher(Object activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        int max = mode == 0 ? 50 : 200;
        if (sequence.length() <= max) {
            return;
        }
        EditText field;
        if (activity instanceof BookmarkActivity) {
            BookmarkActivity screen = (BookmarkActivity) activity;
            field = mode == 0 ? screen.nameEditText : screen.urlEditText;
            screen.vibrate();
        } else {
            BookmarkActivityR screen = (BookmarkActivityR) activity;
            field = mode == 0 ? screen.nameInput : screen.urlInput;
            screen.vibrate();
        }
        // setText calls this again with exactly max characters, which stops the recursion.
        field.setText(sequence.subSequence(0, max));
        field.setSelection(max);
        Toast.makeText(field.getContext(), mode == 0 ? "Maximum 50 characters for name" : "Maximum 200 characters for URL", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
