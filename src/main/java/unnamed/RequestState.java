package unnamed;

/**
 * Request that SuspendResultContinuation saves across a suspension of Repository.fetch.
 */
public interface RequestState {
}
