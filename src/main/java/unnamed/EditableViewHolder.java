/*
 * Holds a RecyclerView row's view plus slots for its text field, icon, error and counter views,
 * which the constructor leaves null for whoever binds the row.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

public final class EditableViewHolder extends RecyclerView.ViewHolder {
    public TextInputEditText editText;
    public View iconView;
    public View errorView;
    public View counterView;

    public EditableViewHolder(View view) {
        super(view);
    }
}
