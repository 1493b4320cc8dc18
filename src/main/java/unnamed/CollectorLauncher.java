/*
 * Turns a one-argument function call into a coroutine launch. Each invoke casts its argument to
 * InAppMessage, starts a CollectTask with the stored manager and state, and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CollectorLauncher extends LambdaBase implements Function1 {
	
	public final InAppMessagesManager scope;
	public final PreviewState flow;
	
	public CollectorLauncher(InAppMessagesManager scope, PreviewState flow) {
		super(1);
		this.scope = scope;
		this.flow = flow;
	}
	
	@Override
	public final Object invoke(Object obj) {
		InAppMessage wrapper = (InAppMessage) obj;
		FutureKt.launchSuspend(new CollectTask(flow, scope, wrapper, null), true);
		return Unit.INSTANCE;
	}
}
