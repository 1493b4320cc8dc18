package unnamed;

import com.renroza.liquidglass.widgets.helper.TodoItemDao_Impl;

import java.util.Collection;
import java.util.List;
import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;

public final class IndexedInsertFunction implements Function1 {

    public final int kind;
    public final int index;

    public final Object payload;

    public IndexedInsertFunction(int index, Collection collection) {
        this.kind = 0;
        this.index = index;
        this.payload = collection;
    }

    public IndexedInsertFunction(TodoItemDao_Impl dao, int index) {
        this.kind = 1;
        this.payload = dao;
        this.index = index;
    }

    public Object invoke(Object p1) {
        int i = kind;
        int idx = index;
        Object p = payload;
        switch (i) {
            case 0: {
                Collection collection = (Collection) p;
                List list = (List) p1;
                // addAll at an index shifts the later elements right. An index past the list size
                // throws IndexOutOfBoundsException, and an empty collection gives false.
                return Boolean.valueOf(list.addAll(idx, collection));
            }
            default: {
                TodoItemDao_Impl dao = (TodoItemDao_Impl) p;
                SQLiteConnection connection = (SQLiteConnection) p1;
                return TodoItemDao_Impl.runCreateDefaultItemForWidget(dao, idx, connection);
            }
        }
    }
}
