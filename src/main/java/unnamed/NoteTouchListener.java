package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.NoteEditActivity;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity2;

/**
 * Touching a note row's drag handle starts dragging that row at once (a long press on the row
 * does it too). kind 0 is NoteEditActivity, 1 NoteEditActivity2: the screen whose ItemTouchHelper
 * moves the row.
 */
public final class NoteTouchListener implements View.OnTouchListener {
    public final MultiTypeAdapter adapter;
    public final NoteViewHolder holder;
    public final int kind;

    public NoteTouchListener(MultiTypeAdapter adapter, NoteViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (kind == 0) {
            ((NoteEditActivity) adapter.source).itemTouchHelper.startDrag(holder);
        } else {
            ((NoteEditActivity2) adapter.source).itemTouchHelper.startDrag(holder);
        }
        return true;
    }
}
