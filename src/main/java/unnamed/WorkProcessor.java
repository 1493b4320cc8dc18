package unnamed;

import androidx.work.Logger;
import androidx.work.impl.ExecutionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * WorkManager's Processor as the app's build has it: the workers it runs, by work spec id, and the
 * listeners told when a work has executed; lock guards both.
 */
public final class WorkProcessor {
    public static final String TAG = Logger.tagWithPrefix("Processor");

    public final Object lock = new Object();
    public final ArrayList<ExecutionListener> listeners = new ArrayList<>();
    public final Map<String, WorkerRunner> runners = new HashMap<>();

    /** The worker running the work spec of the id, or null. */
    public WorkerRunner findWorker(String workSpecId) {
        synchronized (this.lock) {
            return this.runners.get(workSpecId);
        }
    }

    /** Forgets the worker of the work spec id. */
    public void removeWorker(String workSpecId) {
        synchronized (this.lock) {
            this.runners.remove(workSpecId);
        }
    }
}
