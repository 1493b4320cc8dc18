package unnamed;

import android.content.Context;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.TodoDatabase;
import com.renroza.liquidglass.widgets.helper.TodoItem;
import com.renroza.liquidglass.widgets.helper.TodoItemDao;

/**
 * A tap on a row of a to-do or reminder widget: flips the item's checked state in the database,
 * then refreshes the widget. Runs on the provider's single worker thread. Kind is the provider:
 * 0 ReminderWidgetProvider, 1 ReminderWidgetProviderR, 2 TodoListWidgetProvider, 3
 * TodoListWidgetProviderR.
 */
public final class ToggleItemTask implements Runnable {
    public final int kind;
    public final Object provider;
    public final Context context;
    public final int itemId;
    public final int widgetId;

    public ToggleItemTask(Object provider, Context context, int itemId, int widgetId, int kind) {
        this.kind = kind;
        this.provider = provider;
        this.context = context;
        this.itemId = itemId;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        TodoItemDao dao = TodoDatabase.getInstance(context).todoItemDao();
        TodoItem item = dao.getItemById(itemId);
        if (item == null) {
            Log.w("ToggleItemTask", "No item with ID: " + itemId);
            return;
        }
        item.setChecked(!item.isChecked());
        dao.update(item);
        switch (kind) {
            case 0:
                ReminderWidgetProvider.refreshWidgetIfExists(widgetId, context);
                break;
            case 1:
                ReminderWidgetProviderR.refreshWidget(widgetId, context);
                break;
            case 2:
                TodoListWidgetProvider.refreshWidgetIfExists(widgetId, context);
                break;
            default:
                TodoListWidgetProviderR.refreshWidgetIfExists(widgetId, context);
                break;
        }
    }
}
