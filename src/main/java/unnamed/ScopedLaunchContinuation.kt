/*
 * Launches a SourceLoadSuspendFunction built from the four held objects and suspends until that
 * job completes.
 */
package unnamed

class ScopedLaunchContinuation(
    private val repo: CompositeProvider,
    private val store: SourceLoader,
    private val config: ContainerState,
    private val listener: Callback
) {
    suspend fun run() {
        LocationStoreProvider.launch(SourceLoadSuspendFunction(repo, store, config, listener, null)).join()
    }
}
