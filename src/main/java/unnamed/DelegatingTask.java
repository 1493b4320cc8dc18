/*
 * Runs a held TaskHandle when the ImageUtils execute hook is called, passing every throwable out
 * through sneakyThrow.
 */
package unnamed;

public final class DelegatingTask extends ImageUtils {
  public final TaskHandle delegate;

  public DelegatingTask(TaskHandle delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void execute() {
    try {
      delegate.run();
      throw new StubException();
    } catch (Throwable thrown) {
      // A normal return from run still ends in StubException, which this catch also rethrows.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable, including checked ones, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
