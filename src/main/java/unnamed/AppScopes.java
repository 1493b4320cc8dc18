package unnamed;

/**
 * Holds the main dispatcher for app-wide use.
 */
public abstract class AppScopes {
	/**
	 * Assigned once, when the class is first loaded.
	 */
	public static final MainDispatcher SCOPE;

	static {
		Dispatcher defaultDispatcher = Dispatchers.defaultDispatcher;
		// Every use of SCOPE shares this single dispatcher instance.
		SCOPE = MainDispatcherHolder.instance;
	}
}
