/*
 * Kotlin callback that, given an in-app message, tells its lifecycle handlers the message is about
 * to be dismissed. When no handlers are registered, it logs that at verbose level instead.
 */
package unnamed;

import com.onesignal.debug.LogLevel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InAppMessageDismissListener extends LambdaBase implements Function1 {
    public final InAppMessagesManager manager;

    public InAppMessageDismissListener(InAppMessagesManager manager) {
        super(1);
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object wrapper) {
        ((InAppMessageWrapper) wrapper).getClass();
        InAppMessage message = (InAppMessage) wrapper;
        InAppMessagesManager manager = this.manager;
        manager.getClass();
        LifecycleHandlerHolder holder = message.lifecycleHandlers;
        // Subscribers receive a MessageWillDismissCallback bound to this manager. Either way,
        // invoke returns Unit.INSTANCE.
        if (!holder.hasSubscribers()) {
            OneSignalLogger instance = OneSignalLogger.instance;
            OneSignalLogger.logWithThrowable(LogLevel.VERBOSE, "InAppMessagesManager.onMessageWillDismiss: inAppMessageLifecycleHandler is null", null);
        } else {
            holder.fire(new MessageWillDismissCallback(manager));
        }
        return Unit.INSTANCE;
    }
}
