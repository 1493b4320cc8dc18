package unnamed;

import kotlin.jvm.functions.Function1;

public final class LazyValueHolder implements Callbacks {
	public final Function1 factory;
	public Releasable value;

	public LazyValueHolder(Function1 function1) {
		this.factory = function1;
	}

	@Override
	public final void onStart() {
		// Each start releases the previous value and builds a fresh one to replace it; onDestroy
		// releases the last value.
		Releasable previous = this.value;
		if (previous != null) {
			previous.release();
		}
		this.value = (Releasable) this.factory.invoke(ThreadContextHelper.defaultArgument);
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final void onDestroy() {
		Releasable releasable = this.value;
		if (releasable != null) {
			releasable.release();
		}
		this.value = null;
	}
}
