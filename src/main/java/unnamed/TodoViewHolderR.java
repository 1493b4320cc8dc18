package unnamed;

import android.view.View;

/**
 * The todo_list_item row as WidgetItemAdapter builds it for ReminderActivityR.
 */
public final class TodoViewHolderR extends ReminderViewHolder {
    public TodoViewHolderR(WidgetItemAdapter adapter, View view) {
        super(adapter, view);
    }
}
