/*
 * Called with the in-app message manager. If any lifecycle handlers are subscribed, it fires a
 * display notification built from the owner; otherwise it logs at verbose level that no handler is
 * set. It always returns Unit.
 */
package unnamed;

import com.onesignal.debug.LogLevel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InAppMessageDisplayAction extends LambdaBase implements Function1 {
	public final InAppDisplaySource owner;

	public InAppMessageDisplayAction(InAppDisplaySource owner) {
		super(1);
		this.owner = owner;
	}

	@Override
	public final Object invoke(Object obj) {
		// The argument must be both the wrapper type and an InAppMessage, or a ClassCastException
		// is thrown.
		InAppMessage manager = (InAppMessage) ((InAppMessageWrapper) obj);
		InAppDisplaySource owner = this.owner;
		LifecycleHandlerHolder handlers = manager.lifecycleHandlers;
		if (!handlers.hasSubscribers()) {
			OneSignalLogger instance = OneSignalLogger.instance;
			OneSignalLogger.logWithThrowable(LogLevel.VERBOSE, "InAppMessagesManager.onMessageWillDisplay: inAppMessageLifecycleHandler is null", null);
		} else {
			handlers.fire(new DisplayNotifier(owner));
		}
		return Unit.INSTANCE;
	}
}
