package unnamed;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Caches an item's child views. Every field stays null until the binder assigns it.
 */
public final class EditableViewHolder extends androidx.recyclerview.widget.i {
    public TextInputEditText editText;
    public View startView;
    public View endView;
    public View extraView;

    public EditableViewHolder(View view) {
        super(view);
    }
}
