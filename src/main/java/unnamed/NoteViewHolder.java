package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

/**
 * One row of the note list on the note editing screens (item_note_edit): its number, text, date,
 * delete button and the drag handle that reorders the row.
 */
public final class NoteViewHolder extends RecyclerView.ViewHolder {
    public final TextView numberText;
    public final TextView contentText;
    public final TextView dateText;
    public final View deleteButton;
    public final View contentArea;

    public NoteViewHolder(View view) {
        super(view);
        this.numberText = view.findViewById(R.id.note_number);
        this.contentText = view.findViewById(R.id.note_text);
        this.dateText = view.findViewById(R.id.note_date);
        this.deleteButton = view.findViewById(R.id.note_delete);
        this.contentArea = view.findViewById(R.id.note_drag_handle);
    }
}
