package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.renroza.liquidglass.widgets.helper.TodoItemDao_Impl;

import kotlin.jvm.functions.Function1;

/**
 * The query behind the DAO's LiveData of every to-do item (kind 29), run again by Room whenever
 * the todo_items table changes.
 */
public final class ModelMapper implements Function1 {
    public final int kind;

    public ModelMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connection) {
        return TodoItemDao_Impl.runGetAllTodoItems((SQLiteConnection) connection);
    }
}
