package unnamed;

public final class InAppMessageDisplayAction extends LambdaBase implements pe1 {
	public final mz1 owner;

	public InAppMessageDisplayAction(mz1 owner) {
		super(1);
		this.owner = owner;
	}

	@Override
	public final Object invoke(Object obj) {
		b12 manager = (b12) ((InAppMessageWrapper) obj);
		mz1 owner = this.owner;
		HandlerRegistry handlers = manager.lifecycleHandlers;
		// With no registered handlers the display event is only logged and never delivered; j75.a
		// is returned either way.
		if (!handlers.hasHandlers()) {
			LogHelper instance = LogHelper.INSTANCE;
			LogHelper.log(LogSeverity.VERBOSE, "InAppMessagesManager.onMessageWillDisplay: inAppMessageLifecycleHandler is null", null);
		} else {
			handlers.fire(new DisplayNotifier(owner));
		}
		return j75.a;
	}
}
