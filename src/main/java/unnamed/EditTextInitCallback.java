package unnamed;

import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

/**
 * Waits for emoji support to finish loading, then processes the text of the EditText it was made
 * for, if that view is still around and attached.
 */
public final class EditTextInitCallback extends EmojiCompat.InitCallback {
    public final WeakReference<EditText> viewRef;

    public EditTextInitCallback(EditText editText) {
        this.viewRef = new WeakReference<>(editText);
    }

    @Override
    public void onInitialized() {
        EmojiTextWatcher.processText(this.viewRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
    }
}
