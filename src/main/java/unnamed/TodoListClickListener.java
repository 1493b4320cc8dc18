package unnamed;

import android.view.View;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.helper.TodoItem;

/**
 * Buttons of a TodoListActivity row: action 0 saves the check box state, 1 opens the edit dialog,
 * any other action deletes the item.
 */
public final class TodoListClickListener implements View.OnClickListener {
    public final int action;
    public final TodoViewHolderList holder;
    public final TodoItem item;

    public TodoListClickListener(TodoViewHolderList holder, TodoItem item, int action) {
        this.action = action;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        TodoListActivity activity = (TodoListActivity) holder.adapter.host;
        switch (action) {
            case 0: {
                // The check box has already toggled when the click arrives.
                item.setChecked(holder.checkBox.isChecked());
                activity.viewModel.update(item);
                break;
            }
            case 1: {
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
                builder.setTitle(R.string.edit_item);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_item, null);
                EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);
                editText.setText(item.getText());
                builder.params.view = dialogView;
                builder.setPositiveButton(R.string.update, new UpdateItemListener(5, activity, editText, item));
                builder.setNegativeButton(R.string.cancel, new DialogCancelListener(9));
                builder.show();
                break;
            }
            default:
                activity.viewModel.executor.execute(new ReminderDeleteTask(activity.viewModel, item, 2));
                break;
        }
    }
}
