package unnamed;

import android.view.View;

/**
 * The todo_list_item row as WidgetItemAdapter builds it for TodoListActivityR.
 */
public final class TodoViewHolderListR extends ReminderViewHolder {
    public TodoViewHolderListR(WidgetItemAdapter adapter, View view) {
        super(adapter, view);
    }
}
