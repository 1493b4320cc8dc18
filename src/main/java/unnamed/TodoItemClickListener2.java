/*
 * Click handler for a to-do row whose behaviour is chosen by action: 0 copies the row's checkbox
 * state into the item, 1 opens an edit dialog prefilled with the item text, and any other value
 * deletes the item. Every branch reaches ReminderActivityR through holder.adapter.host, so that
 * host must be a ReminderActivityR or the cast fails.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.helper.TodoItem;

import java.util.ArrayList;

public final class TodoItemClickListener2 implements View.OnClickListener {

    public final int action;
    public final TodoViewHolderR host;
    public final TodoItem item;

    public TodoItemClickListener2(TodoViewHolderR host, TodoItem item, int action) {
        this.action = action;
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        var action = this.action;
        var item = this.item;
        var holder = this.host;
        switch (action) {
            case 0: {
                var checked = holder.checkBox.isChecked();
                item.setChecked(checked);
                var _adapter = holder.adapter;
                var _a = (ReminderActivityR) _adapter.host;
                // The item is saved first, and then the pending count is recomputed from the
                // adapter's items, which must be an ArrayList.
                _a.viewModel.update(item);
                _a.showPendingCount((ArrayList) _adapter.items);
                break;
            }
            case 1: {
                Activity activity = (ReminderActivityR) holder.adapter.host;
                var defValue = ReminderActivityR.DEFAULT_VALUE;
                var alert = new AlertDialogBuilder(activity, 0);
                alert.setTitle(R.string.edit_item);
                var inflater = activity.getLayoutInflater();
                var dialogView = inflater.inflate(R.layout.dialog_edit_item, null);
                TextView editText = (EditText) dialogView.findViewById(R.id.edit_text);
                editText.setText(item.getText());
                var alertParams = alert.params;
                // The inflated layout is set on the builder's params as the dialog's custom
                // content.
                alertParams.view = dialogView;
                // On Update, the listener receives the activity, the text field and the item, so
                // it can read the edited text back into that item.
                var updateListener = new UpdateItemListener(4, activity, editText, item);
                alert.setPositiveButton(R.string.update, updateListener);
                alert.setNegativeButton(R.string.cancel, new DialogCancelListener(7));
                alert.show();
                break;
            }
            default: {
                var host = holder.adapter.host;
                var clickVM = ((ReminderActivityR) host).viewModel;
                var executor = clickVM.executor;
                // Deletion is handed to the view model's executor as a ReminderDeleteTask instead
                // of running inside onClick.
                executor.execute(new ReminderDeleteTask(clickVM, item, 2));
                break;
            }
        }
    }
}
