package unnamed;

public final class AppIdGetter
    extends yb2
    implements ne1 {
  /**
   * Shared stateless instance; invoke always returns null.
   */
  public static
      final AppIdGetter
      instance =
          new
              AppIdGetter();

  public AppIdGetter() {
    super(
        0);
  }

  @Override
  public
      Object
      invoke() {
    return null;
  }
}
