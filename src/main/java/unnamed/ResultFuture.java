package unnamed;

/**
 * A future that its owner completes from outside with set or setException (Guava's
 * SettableFuture).
 */
public class ResultFuture extends com.google.common.util.concurrent.a {
}
