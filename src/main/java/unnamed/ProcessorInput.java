package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;

/**
 * A tracker of a constraint that follows system broadcasts (WorkManager's
 * BroadcastReceiverConstraintTracker, as the app's build names it): listeners (guarded by lock)
 * want the constraint's state; receiver is registered with context for the tracker's broadcasts
 * while there are listeners, and hands each broadcast to process.
 */
public abstract class ProcessorInput {
    public final Object lock = new Object();
    public final LinkedHashSet listeners = new LinkedHashSet();
    public final Context context;
    public final StateReceiver receiver = new StateReceiver(this);

    public ProcessorInput(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Takes one of the tracker's broadcasts. */
    public abstract void process(Intent intent);
}
