/*
 * Success callback for Firebase Messaging tasks, with index choosing the handler. Index 0 gets a
 * TopicSyncer and starts a sync with no delay. It does so only when messaging.e.c() is true, a
 * topic operation is pending and no sync is running. Any other index gets a ReceivedMessage,
 * records its payload and then calls messaging.e().
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingCompletionCallback implements SuccessCallback {
    public final FirebaseMessaging kind;
    public final int index;

    public MessagingCompletionCallback(FirebaseMessaging messaging, int index) {
        this.index = index;
        this.kind = messaging;
    }

    @Override
    public final void onResult(Object kind) {
        int index = this.index;
        FirebaseMessaging messaging = this.kind;
        switch (index) {
            case 0:
                TopicSyncer topicsSubscriber = (TopicSyncer) kind;
                if (messaging.e.c() && topicsSubscriber.store.nextOperation() != null) {
                    boolean running;
                    // The running flag is read under the syncer's monitor, but startSync is called
                    // outside that block.
                    synchronized (topicsSubscriber) {
                        running = topicsSubscriber.syncRunning;
                    }
                    if (!running) {
                        topicsSubscriber.startSync(0L);
                    }
                }
                break;
            default:
                ReceivedMessage autoInit = (ReceivedMessage) kind;
                // A null message is ignored.
                if (autoInit != null) {
                    ResultUtils.recordMessage(autoInit.payload);
                    messaging.e();
                }
                break;
        }
    }
}
