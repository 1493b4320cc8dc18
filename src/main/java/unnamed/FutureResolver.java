package unnamed;

/**
 * concurrent-futures' CallbackToFutureAdapter.Resolver, as WorkManager's executeAsync uses it:
 * runWithCancellation (attachCompleter) starts the work that will complete the completer and
 * returns a tag for the future's description.
 */
public interface FutureResolver {
    Object runWithCancellation(FutureCompleter completer);
}
