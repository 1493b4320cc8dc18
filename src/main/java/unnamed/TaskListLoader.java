package unnamed;

import java.util.List;

public final class TaskListLoader {
    public final EntryAdapter cache;
    public final TaskDatabase service;

    public TaskListLoader(TaskDatabase database) {
        this.service = database;
        this.cache = new EntryAdapter(0);
    }

    public final List loadList(String targetWeekStart) {
        // A null week start throws NullPointerException before any query runs.
        targetWeekStart.getClass();
        return (List) DatabaseUtils.runSuspend(this.service, true, false, new WorkQueryLambda(targetWeekStart, 1));
    }
}
