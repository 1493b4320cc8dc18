package unnamed;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.activities.NoteActivity;
import com.renroza.liquidglass.widgets.activities.NoteActivityR;

/**
 * Touches on the title field of the note screens (kind 2 NoteActivity, 3 NoteActivityR). A tap
 * released on the field's end icon saves the note with its new title, closes the keyboard and
 * is consumed; other touches reach the field as usual.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object activity;

    public ViewTouchListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || !(view instanceof EditText)) {
            return false;
        }
        EditText field = (EditText) view;
        // Index 2 of the relative compound drawables is the end icon.
        Drawable endIcon = field.getCompoundDrawablesRelative()[2];
        if (endIcon == null || event.getX() < field.getWidth() - field.getPaddingEnd() - endIcon.getBounds().width()) {
            return false;
        }
        if (kind == 2) {
            ((NoteActivity) activity).saveNote();
        } else {
            ((NoteActivityR) activity).saveNote();
        }
        field.clearFocus();
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
        return true;
    }
}
