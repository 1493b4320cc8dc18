package unnamed;

/**
 * Shared map entry description with string keys and message values.
 */
public abstract class MapFieldDefaults {
  /**
   * Built once when the class loads and shared by every user.
   */
  public static final MapEntryMetadata stringMessageMap =
      new MapEntryMetadata(
          WireFieldType.STRING,
          WireFieldType.MESSAGE,
          MessageFieldDefaults.q());
}
