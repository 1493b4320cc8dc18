package unnamed;

import android.content.DialogInterface;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.activities.TodoListActivityR;
import com.renroza.liquidglass.widgets.helper.TodoItem;

/**
 * "Update" button of the edit-item dialog: the item takes the field's trimmed text and is saved
 * through the screen's view model. Empty text leaves the item as it was. Kind picks the screen:
 * 3 ReminderActivity, 4 ReminderActivityR, 5 TodoListActivity, 6 TodoListActivityR.
 */
public final class UpdateItemListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object activity;
    public final TextView editText;
    public final TodoItem item;

    public UpdateItemListener(int kind, Object activity, TextView editText, TodoItem item) {
        this.kind = kind;
        this.activity = activity;
        this.editText = editText;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        item.setText(text);
        switch (kind) {
            case 3:
                ((ReminderActivity) activity).viewModel.update(item);
                break;
            case 4:
                ((ReminderActivityR) activity).viewModel.update(item);
                break;
            case 5:
                ((TodoListActivity) activity).viewModel.update(item);
                break;
            default:
                ((TodoListActivityR) activity).viewModel.update(item);
                break;
        }
    }
}
