/*
 * TextWatcher that, after each edit, calls several TextInputLayout methods and then compares the
 * EditText's line count with the count seen last time.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class TextInputLineWatcher implements TextWatcher {
    public final EditText editText;
    public final TextInputLayout layout;
    public int lineCount;

    public TextInputLineWatcher(TextInputLayout textInputLayout, EditText editText) {
        this.layout = textInputLayout;
        this.editText = editText;
        // Seeded from the text present at construction, so the first edit compares against the
        // starting line count.
        this.lineCount = editText.getLineCount();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        TextInputLayout textInputLayout = this.layout;
        // The two flag checks decide whether p and x also receive the edited text.
        textInputLayout.w(!textInputLayout.L0, false);
        if (textInputLayout.v) {
            textInputLayout.p(editable);
        }
        if (textInputLayout.D) {
            textInputLayout.x(editable);
        }
        EditText editText = this.editText;
        int lineCount = editText.getLineCount();
        int previousLineCount = this.lineCount;
        // Nothing changes when the line count is the same; a drop resets the minimum height only
        // if it differs from the layout's E0, and growth just records the new count.
        if (lineCount != previousLineCount) {
            // Restore the original minimum height once the text shrinks again.
            if (lineCount < previousLineCount && editText.getMinimumHeight() != textInputLayout.E0) {
                editText.setMinimumHeight(textInputLayout.E0);
            }
            this.lineCount = lineCount;
        }
    }
}
