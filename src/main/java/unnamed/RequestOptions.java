package unnamed;

/**
 * Options of a request that CoroutineContinuation saves across a suspension of RequestClient.send.
 */
public interface RequestOptions {
}
