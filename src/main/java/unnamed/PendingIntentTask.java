package unnamed;

import android.content.Intent;

/**
 * An intent Firebase Messaging hands to its service (WithinAppServiceConnection's BindRequest):
 * completion settles once the service has handled it, or gave up on it.
 */
public final class PendingIntentTask {
    public final Intent intent;
    public final Sender completion = new Sender();

    public PendingIntentTask(Intent intent) {
        this.intent = intent;
    }
}
