package unnamed;

import android.view.View;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.helper.TodoItem;

import java.util.ArrayList;

public final class TodoItemClickListener implements View.OnClickListener {

    // Type 0 = toggle the item's checked state
    // Type 1 = open the edit dialog for the item
    // Any other type = hand the item to the view model's executor
    public final int type;
    public final ReminderViewHolder holder;
    public final TodoItem item;

    public TodoItemClickListener(final ReminderViewHolder holder, final TodoItem item, final int clickType) {
        this.type = clickType;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(final View view) {
        // The adapter's host is cast to ReminderActivity in every branch, so a different host
        // throws ClassCastException.
        final WidgetItemAdapter adapter = this.holder.adapter;
        switch (type) {
            case 0: {
                // Copies the checkbox state into the item before saving, so the stored item and
                // the pending count both reflect the new state.
                item.setChecked(holder.checkBox.isChecked());
                final ReminderActivity reminderActivity = (ReminderActivity) adapter.host;
                reminderActivity.viewModel.update(item);
                // adapter.items must be an ArrayList, or this cast fails.
                reminderActivity.showPendingCount((ArrayList<TodoItem>) adapter.items);
                break;
            }
            case 1: {
                final ReminderActivity reminderActivity = (ReminderActivity) adapter.host;
                final AlertDialogBuilder builder = new AlertDialogBuilder(reminderActivity, 0);
                builder.setTitle(R.string.edit_item);
                final View dialogView = reminderActivity.getLayoutInflater().inflate(R.layout.dialog_edit_item, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);
                // Prefills the field with the item's current text; the same EditText and item go
                // to the positive button's UpdateItemListener.
                editText.setText(item.getText());
                builder.params.view = dialogView;
                builder.setPositiveButton(R.string.update, new UpdateItemListener(3, reminderActivity, editText, item));
                builder.setNegativeButton(R.string.cancel, new DialogCancelListener(5));
                builder.show();
                break;
            }
            default: {
                final ReminderViewModel viewModel = ((ReminderActivity) adapter.host).viewModel;
                viewModel.executor.execute(new ReminderDeleteTask(viewModel, item, 2));
            }
        }
    }
}
