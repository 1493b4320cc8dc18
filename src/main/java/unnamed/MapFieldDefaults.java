package unnamed;

/**
 * Shared map entry description with string keys and message values.
 */
public abstract class MapFieldDefaults {
  /**
   * Built once when the class loads and shared by every user.
   */
  public static final ip2 stringMessageMap =
      new ip2(
          ll5.STRING,
          ll5.MESSAGE,
          yk0.q());
}
