package unnamed;

import androidx.sqlite.SQLiteConnection;

import com.renroza.liquidglass.widgets.helper.TodoItemDao_Impl;

import kotlin.jvm.functions.Function1;

public final class IndexedQueryFunction implements Function1 {
    /**
     * Selects which query or action invoke runs; index is its single argument.
     */
    public final int kind;
    public final int index;

    public IndexedQueryFunction(int index, int kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object object) {
        switch (kind) {
            case 0:
                // Always fails: reports the requested index as missing
                ((Integer) object).intValue();
                throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + index + '.');
            case 1:
                return TodoItemDao_Impl.runInsertDefaultItem3(index, (SQLiteConnection) object);
            case 2:
                return TodoItemDao_Impl.runGetItemCountForWidget(index, (SQLiteConnection) object);
            case 3:
                return TodoItemDao_Impl.runGetTodoItemsForWidgetSync(index, (SQLiteConnection) object);
            case 4:
                return TodoItemDao_Impl.runGetTodoItemsForWidget(index, (SQLiteConnection) object);
            case 5:
                return TodoItemDao_Impl.runInsertDefaultItem1(index, (SQLiteConnection) object);
            case 6:
                return TodoItemDao_Impl.runInsertDefaultItem4(index, (SQLiteConnection) object);
            case 7:
                return TodoItemDao_Impl.runGetItemById(index, (SQLiteConnection) object);
            case 8:
                return TodoItemDao_Impl.runInsertDefaultItem2(index, (SQLiteConnection) object);
        }
        throw new IllegalStateException("IndexedQueryFunction kind " + kind);
    }
}
