/*
 * Loads a list from a Room database by running WorkQueryLambda(targetWeekStart, 1) as a blocking,
 * read-only call outside a transaction. A null week start throws before the database is touched.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import java.util.List;

public final class TaskListLoader {
    public final EntryAdapter cache;
    public final RoomDatabase service;

    public TaskListLoader(RoomDatabase database) {
        this.service = database;
        this.cache = new EntryAdapter(0);
    }

    public final List loadList(String targetWeekStart) {
        targetWeekStart.getClass();
        return (List) DBUtil.performBlocking(this.service, true, false, new WorkQueryLambda(targetWeekStart, 1));
    }
}
