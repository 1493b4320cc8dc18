/*
 * produce follows the Kotlin suspend shape: a trailing Continuation and an Object result.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ValueSource {
    Object produce(boolean flag, Continuation continuation);

    boolean isReady();

    void accept(NotificationChannelSyncer notificationChannelSyncer);
}
