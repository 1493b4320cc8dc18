package unnamed;

/**
 * Argument that InvokeSuspendContinuation saves across a suspension of SuspendingService.execute.
 */
public interface SavedArgument {
}
