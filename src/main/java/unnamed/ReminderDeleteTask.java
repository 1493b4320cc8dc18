package unnamed;

import com.renroza.liquidglass.widgets.helper.TodoItem;

/**
 * One write of a ReminderViewModel, run on its executor: kind 0 inserts the item, 1 updates it,
 * any other kind deletes it. The widget showing the list is then told to reload.
 */
public final class ReminderDeleteTask implements Runnable {
    public final int kind;
    public final ReminderViewModel viewModel;
    public final TodoItem item;

    public ReminderDeleteTask(ReminderViewModel viewModel, TodoItem item, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                item.setId((int) viewModel.dao.insert(item));
                break;
            case 1:
                viewModel.dao.update(item);
                break;
            default:
                viewModel.dao.delete(item);
                break;
        }
        viewModel.notifyWidget();
    }
}
