package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

/**
 * Row of the to-do and reminder screens (layout todo_list_item): the item's text, its check box
 * and the edit and delete buttons.
 */
public class ReminderViewHolder extends RecyclerView.ViewHolder {
    public final WidgetItemAdapter adapter;
    public final TextView textView;
    public final CheckBox checkBox;
    public final View editButton;
    public final View deleteButton;

    public ReminderViewHolder(WidgetItemAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.textView = (TextView) view.findViewById(R.id.todo_text);
        this.checkBox = (CheckBox) view.findViewById(R.id.todo_checkbox);
        this.editButton = view.findViewById(R.id.btn_edit);
        this.deleteButton = view.findViewById(R.id.btn_delete);
    }
}
