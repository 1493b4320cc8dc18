package unnamed

class ScopedLaunchContinuation(
    private val repo: SourceRepository,
    private val store: SourceStore,
    private val config: BooleanFlag,
    private val listener: SourceListener
) {
    suspend fun run() {
        // Joining makes run return only after the launched load has completed.
        LocationStoreProvider.launch(SourceLoadSuspendFunction(repo, store, config, listener, null)).join()
    }
}
