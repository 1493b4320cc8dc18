package unnamed;

import android.view.View;

/**
 * The todo_list_item row as WidgetItemAdapter builds it for TodoListActivity.
 */
public final class TodoViewHolderList extends ReminderViewHolder {
    public TodoViewHolderList(WidgetItemAdapter adapter, View view) {
        super(adapter, view);
    }
}
