/*
 * Runs EmojiCompat emoji processing on text typed into one EditText. onTextChanged processes only
 * the newly typed range once emoji data has loaded, ignores text that shrank or is not Spannable,
 * and while loading registers an EditTextInitCallback, created once and reused, with EmojiCompat.
 * The static processText reprocesses the whole text of an attached view and then puts the
 * selection back.
 */
package unnamed;

import androidx.emoji2.text.EmojiCompat;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EmojiTextWatcher implements TextWatcher {
    public EditTextInitCallback initCallback;
    public final EditText editText;
    public boolean enabled;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    // Processes the text in an EditText based on the specified mode, ensuring proper cursor position and
    // maintaining editable content integrity.
    public static void processText(EditText view, int modeFlag) {
        // Only mode 1 on a view attached to a window does anything; every other call returns at
        // once.
        if(modeFlag == 1 && view != null && view.isAttachedToWindow()) {
            // Retrieve the editable text content from the EditText
            Editable editable = view.getEditableText();

            // Get selection start and end positions
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);

            EmojiCompat emojiCompat = EmojiCompat.get();
            int length;
            // A null Editable is treated as length 0, so the range processed is empty.
            if(editable == null) {
                length = 0;
            }
            else {
                length = editable.length();
            }

            // Run emoji processing over the whole text
            emojiCompat.process(editable, 0, length, 0);

            // Restore text selection based on start and end positions
            if(start >= 0 && end >= 0) {
                Selection.setSelection(editable, start, end);
            }
            else if(start >= 0) {
                // With only one valid end the cursor collapses to that point, e.g. start 3 and end
                // -1 puts it at 3.
                Selection.setSelection(editable, start);
            }
            else if(end >= 0) {
                Selection.setSelection(editable, end);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        EditText editText = this.editText;
        // before <= count lets through insertions and same-or-longer replacements; deleting 2
        // characters gives before 2, count 0 and is skipped.
        if(!editText.isInEditMode() && enabled && EmojiCompat.isConfigured() && before <= count && (text instanceof Spannable)) {
            // EmojiCompat load states: 0 loading, 1 succeeded, 2 failed, 3 default (loading not
            // started).
            int state = EmojiCompat.get().getLoadState();
            switch(state) {
            case 0: {
                break;
            }
            case 1: {
                // Only the inserted span is processed, e.g. typing 2 characters at index 5
                // processes 5 to 7.
                EmojiCompat.get().process(((Spannable)text), start, start + count, 0);
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                break;
            }
            default: {
                return;
            }
            }

            // Reached only while loading or not started; instead of processing now, the watcher
            // waits for initialization.
            EmojiCompat emojiCompat = EmojiCompat.get();
            // The callback is built once per watcher and reused on later calls.
            if(initCallback == null) {
                initCallback = new EditTextInitCallback(editText);
            }
            emojiCompat.registerInitCallback(initCallback);
        }
    }
}
