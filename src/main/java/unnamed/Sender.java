package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The completion side of a Play services task (TaskCompletionSource): settles its task with a
 * value or an error ({@link SafeRunnable}, {@link StatusCallback} and the library code use it
 * under several names).
 */
public class Sender {
    public final TaskCompletionSource source = new TaskCompletionSource();

    public Task getTask() {
        return source.getTask();
    }

    public void reportError(Exception error) {
        source.setException(error);
    }

    public void deliver(Object value) {
        source.setResult(value);
    }

    /** Settles the task with a result (a Play services task completion), unless it is settled. */
    public void complete(Object result) {
        source.trySetResult(result);
    }

    public void setResult(Object value) {
        source.setResult(value);
    }

    public void setException(Exception error) {
        source.setException(error);
    }

    public void send(Object value) {
        source.setResult(value);
    }

    /** Fails the task unless it is settled; tells whether this call settled it. */
    public boolean fail(Exception error) {
        return source.trySetException(error);
    }

    /** Fails the task unless it is settled. */
    public void failWith(Exception error) {
        source.trySetException(error);
    }
}
