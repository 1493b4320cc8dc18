package unnamed;

import androidx.lifecycle.Observer;

import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.activities.TodoListActivityR;
import com.renroza.liquidglass.widgets.helper.ReminderOrderHelper;
import com.renroza.liquidglass.widgets.helper.TodoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a new item list of ReminderViewModel on its screen. Kinds 3 (ReminderActivity) and 4
 * (ReminderActivityR) put the items in the widget's saved order and update the pending count; a
 * list that arrives while a row is being dragged is skipped, the drag's end saves and reloads.
 * Kinds 5 (TodoListActivity) and 6 (TodoListActivityR) show the list as it comes.
 */
public final class ListObserver implements Observer<List<TodoItem>> {
    public final int kind;
    public final Object activity;

    public ListObserver(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(List<TodoItem> items) {
        switch (kind) {
            case 3: {
                ReminderActivity screen = (ReminderActivity) activity;
                if (screen.hasLoaded) {
                    return;
                }
                ArrayList<TodoItem> ordered = new ArrayList<>(ReminderOrderHelper.applyOrder(screen, screen.widgetId, items));
                screen.adapter.items = ordered;
                screen.adapter.notifyDataSetChanged();
                screen.showPendingCount(ordered);
                return;
            }
            case 4: {
                ReminderActivityR screen = (ReminderActivityR) activity;
                if (screen.hasLoaded) {
                    return;
                }
                ArrayList<TodoItem> ordered = new ArrayList<>(ReminderOrderHelper.applyOrder(screen, screen.widgetId, items));
                screen.adapter.items = ordered;
                screen.adapter.notifyDataSetChanged();
                screen.showPendingCount(ordered);
                return;
            }
            case 5: {
                TodoListActivity screen = (TodoListActivity) activity;
                screen.todoAdapter.items = items != null ? items : new ArrayList<TodoItem>();
                screen.todoAdapter.notifyDataSetChanged();
                return;
            }
            default: {
                TodoListActivityR screen = (TodoListActivityR) activity;
                screen.todoAdapter.items = items != null ? items : new ArrayList<TodoItem>();
                screen.todoAdapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
