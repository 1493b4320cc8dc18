package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The broadcast receiver of a constraint tracker (ProcessorInput): each broadcast goes to it. */
public final class StateReceiver extends BroadcastReceiver {
    public final ProcessorInput tracker;

    public StateReceiver(ProcessorInput tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            tracker.process(intent);
        }
    }
}
