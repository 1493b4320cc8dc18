package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.renroza.liquidglass.widgets.helper.TodoItemDao_Impl;

import kotlin.jvm.functions.Function1;

/**
 * Adds a widget's four default to-do items in one Room transaction.
 */
public final class WidgetDefaultsCallable implements Function1 {
    public final TodoItemDao_Impl dao;
    public final int widgetId;

    public WidgetDefaultsCallable(TodoItemDao_Impl dao, int widgetId) {
        this.dao = dao;
        this.widgetId = widgetId;
    }

    @Override
    public Object invoke(Object connection) {
        return TodoItemDao_Impl.runCreateDefaultItemForWidget(dao, widgetId, (SQLiteConnection) connection);
    }
}
