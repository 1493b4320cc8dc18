package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.activities.PersonalizationActvityLarge;
import com.renroza.liquidglass.widgets.activities.PersonlizationActivityOval;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2R;
import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.activities.TodoListActivityR;
import com.renroza.liquidglass.widgets.helper.TodoItem;

import java.util.List;

/**
 * Positive button of a dialog that adds to a screen; kind picks the screen and what is added.
 * Kinds 1 to 4 are the "Done" of the "Add Social Media App" dialogs (1 PersonalizationActvityLarge,
 * 2 PersonlizationActivityOval, 3 PhotoActivityName2, 4 PhotoActivityName2R): the dialog's
 * selection becomes the screen's and its app preview is redrawn.
 * Kinds 5 to 8 are the "Add" of the new-item dialogs (5 ReminderActivity, 6 ReminderActivityR,
 * 7 TodoListActivity, 8 TodoListActivityR; payload is the dialog's EditText): the trimmed text
 * becomes a new unchecked item of the screen's widget. Empty text adds nothing.
 */
public final class AddItemListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object activity;
    public final Object payload;

    public AddItemListener(int kind, Object activity, Object payload) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                PersonalizationActvityLarge screen = (PersonalizationActvityLarge) activity;
                screen.selectedAppKeys.clear();
                screen.selectedAppKeys.addAll((List<String>) payload);
                screen.updateSelectedAppsPreview();
                return;
            }
            case 2: {
                PersonlizationActivityOval screen = (PersonlizationActivityOval) activity;
                screen.selectedAppKeys.clear();
                screen.selectedAppKeys.addAll((List<String>) payload);
                screen.refreshAppPreview();
                return;
            }
            case 3: {
                PhotoActivityName2 screen = (PhotoActivityName2) activity;
                screen.selectedApps.clear();
                screen.selectedApps.addAll((List<String>) payload);
                screen.refreshSelectedApps();
                return;
            }
            case 4: {
                PhotoActivityName2R screen = (PhotoActivityName2R) activity;
                screen.selectedApps.clear();
                screen.selectedApps.addAll((List<String>) payload);
                screen.refreshSelectedApps();
                return;
            }
            case 5:
            case 6:
            case 7:
            case 8: {
                String text = ((EditText) payload).getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                if (kind == 5) {
                    ReminderActivity screen = (ReminderActivity) activity;
                    screen.viewModel.insert(new TodoItem(text, false, screen.widgetId));
                } else if (kind == 6) {
                    ReminderActivityR screen = (ReminderActivityR) activity;
                    screen.viewModel.insert(new TodoItem(text, false, screen.widgetId));
                } else if (kind == 7) {
                    TodoListActivity screen = (TodoListActivity) activity;
                    screen.viewModel.insert(new TodoItem(text, false, screen.widgetId));
                } else {
                    TodoListActivityR screen = (TodoListActivityR) activity;
                    screen.viewModel.insert(new TodoItem(text, false, screen.widgetId));
                }
                return;
            }
            default:
                throw new IllegalArgumentException("AddItemListener kind " + kind + " has no action");
        }
    }
}
