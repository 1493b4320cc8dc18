package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.renroza.liquidglass.widgets.helper.TodoItemDao_Impl;

import kotlin.jvm.functions.Function1;

/**
 * Reads every to-do item on Room's connection (kind 0, the only one the DAO uses).
 */
public final class SyncItemsCallable implements Function1 {
    public final int kind;

    public SyncItemsCallable(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connection) {
        return TodoItemDao_Impl.runGetAllTodoItemsSync((SQLiteConnection) connection);
    }
}
