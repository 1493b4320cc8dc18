package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;

import androidx.emoji2.text.EmojiSpan;

/**
 * Deletes an emoji as one unit, as emoji2's key listener does: a delete or forward-delete key
 * next to or inside an emoji span removes the whole span.
 */
public final class TextDeletion {
    private TextDeletion() {
    }

    /**
     * Whether an emoji was deleted: only without modifier keys and with a collapsed selection,
     * deleting the span that ends at the cursor (delete) or starts at it (forward delete), or
     * that the cursor sits inside.
     */
    public static boolean handleDelete(Editable content, KeyEvent event, boolean forwardDelete) {
        if (!KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            return false;
        }
        int start = Selection.getSelectionStart(content);
        int end = Selection.getSelectionEnd(content);
        if (start == -1 || end == -1 || start != end) {
            return false;
        }
        EmojiSpan[] spans = content.getSpans(start, end, EmojiSpan.class);
        if (spans == null) {
            return false;
        }
        for (EmojiSpan span : spans) {
            int spanStart = content.getSpanStart(span);
            int spanEnd = content.getSpanEnd(span);
            if ((forwardDelete && spanStart == start) || (!forwardDelete && spanEnd == start)
                    || (start > spanStart && start < spanEnd)) {
                content.delete(spanStart, spanEnd);
                return true;
            }
        }
        return false;
    }
}
