package unnamed;

/**
 * A future that runs a task and completes with what it returns or throws (Guava's
 * TrustedListenableFutureTask).
 */
public class DefaultFuture extends com.google.common.util.concurrent.a {
}
