package unnamed;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.renroza.liquidglass.widgets.helper.TodoDatabase;
import com.renroza.liquidglass.widgets.helper.TodoItem;
import com.renroza.liquidglass.widgets.helper.TodoItemDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The items of one widget's list, shared by the to-do and reminder screens (both keep their rows
 * as TodoItem in TodoDatabase, told apart by widget id). Writes run one at a time on executor;
 * after each write the widget that shows the list is told to reload.
 */
public final class ReminderViewModel extends AndroidViewModel {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final TodoItemDao dao;
    public final MutableLiveData<Integer> widgetIdLiveData = new MutableLiveData<>();
    /**
     * The rows of the current widget id, re-queried by Room whenever the table changes.
     */
    public final LiveData<List<TodoItem>> itemsLiveData;
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public ReminderViewModel(Application application) {
        super(application);
        dao = TodoDatabase.getInstance(application).todoItemDao();
        itemsLiveData = Transformations.switchMap(widgetIdLiveData, dao::getTodoItemsForWidget);
    }

    public final void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
        widgetIdLiveData.setValue(widgetId);
    }

    public final void insert(TodoItem item) {
        executor.execute(new ReminderDeleteTask(this, item, 0));
    }

    public final void update(TodoItem item) {
        executor.execute(new ReminderDeleteTask(this, item, 1));
    }

    /**
     * Sends ACTION_DATA_UPDATED for this widget id to the provider the id is bound to, which
     * reloads the list and redraws the widget. Nothing is sent for an id with no bound provider.
     */
    public final void notifyWidget() {
        Application context = getApplication();
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
        if (info == null || info.provider == null) {
            Log.d("ReminderViewModel", "No widget bound to ID: " + widgetId);
            return;
        }
        Intent intent = new Intent("com.example.todowidget.ACTION_DATA_UPDATED");
        intent.setComponent(info.provider);
        intent.putExtra("widget_id", widgetId);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
