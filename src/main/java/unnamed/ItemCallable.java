package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.renroza.liquidglass.widgets.helper.TodoItem;
import com.renroza.liquidglass.widgets.helper.TodoItemDao_Impl;

import kotlin.jvm.functions.Function1;

/**
 * The write step of one to-do item, run by Room on its connection: kind 0 inserts the item and
 * returns its new row id, kind 1 deletes it, kind 2 updates it.
 */
public final class ItemCallable implements Function1 {
    public final TodoItemDao_Impl dao;
    public final TodoItem item;
    public final int kind;

    public ItemCallable(TodoItemDao_Impl dao, TodoItem item, int kind) {
        this.dao = dao;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connection) {
        switch (kind) {
            case 0:
                return TodoItemDao_Impl.runInsert(dao, item, (SQLiteConnection) connection);
            case 1:
                return TodoItemDao_Impl.runDelete(dao, item, (SQLiteConnection) connection);
            default:
                return TodoItemDao_Impl.runUpdate(dao, item, (SQLiteConnection) connection);
        }
    }
}
