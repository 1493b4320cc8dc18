package unnamed;

import android.widget.EditText;

import androidx.emoji2.viewsintegration.EmojiEditTextHelper;

/**
 * A setter of a view's per-layer progress, called from frame callbacks: applyValue gives the layer
 * with the given id its value; target is the view it sets. Kind 25 is emoji2's EmojiEditTextHelper
 * internals (HelperInternal19) for an EditText: value is the library's helper, which installs the
 * emoji text watcher and editable factory on the field.
 */
public class ChoreographerHolder {
    public final Object target;
    public final int kind;
    public Object value;

    public ChoreographerHolder(Object target) {
        this.target = target;
        this.kind = 0;
    }

    public ChoreographerHolder(EditText editText, int kind) {
        this.target = editText;
        this.kind = kind;
        this.value = new EmojiEditTextHelper(editText);
    }

    /** Nothing to set for a holder that is not a progress setter. */
    public void applyValue(int id, float value) {
    }
}
