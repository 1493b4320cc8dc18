package unnamed;

/**
 * A listener that a Play services task (LocationTask) keeps until it completes (the tasks
 * library's internal listener interface): onComplete is told of the finished task, and
 * clearDelegate drops the listener it forwards to.
 */
public interface TaskCompletionListener {
    void onComplete(LocationTask task);

    void clearDelegate();
}
