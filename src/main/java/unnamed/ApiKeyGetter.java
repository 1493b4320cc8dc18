package unnamed;

public final class ApiKeyGetter
    extends yb2
    implements ne1 {
  /**
   * Shared stateless instance; invoke always returns null.
   */
  public static
      final ApiKeyGetter
      instance =
          new
              ApiKeyGetter();

  public ApiKeyGetter() {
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
