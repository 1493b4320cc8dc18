package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * An {@link AbstractClientBuilder} which shuts down the given {@link #executor} when it gets a result.
 */
public final class ExecutorShutdownObserver extends AbstractClientBuilder {

  public final AbstractClientBuilder delegate;
  public final ThreadPoolExecutor executor;

  public ExecutorShutdownObserver(AbstractClientBuilder delegate, ThreadPoolExecutor executor) {
    this.delegate = delegate;
    this.executor = executor;
  }

  @Override
  public final void onSuccess(ChannelHolder result) {
    // The finally shuts the executor down even if the delegate throws. shutdown lets queued tasks
    // finish but rejects new ones, so only one result is served.
    try {
      delegate.onSuccess(result);
    } finally {
      executor.shutdown();
    }
  }

  @Override
  public final void onError(Throwable t) {
    try {
      delegate.onError(t);
    } finally {
      executor.shutdown();
    }
  }
}
