/*
 * Exposes the main-thread coroutine dispatcher as a static constant. The value is read from
 * kotlinx's MainDispatcherLoader once, when this class is first initialized.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherLoader;

/**
 * Holds the main dispatcher for app-wide use.
 */
public abstract class AppScopes {
	public static final MainCoroutineDispatcher SCOPE;

	static {
		CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
		SCOPE = MainDispatcherLoader.dispatcher;
	}
}
