package unnamed;

public final class ProjectIdGetter
    extends yb2
    implements ne1 {
  /**
   * Shared stateless instance; invoke always returns null.
   */
  public static
      final ProjectIdGetter
      instance =
          new
              ProjectIdGetter();

  public ProjectIdGetter() {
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
