package unnamed;

/**
 * Adds no members; both constructors pass straight through to ParentOwner.
 */
public class ObjectWrapper extends ParentOwner {

  public ObjectWrapper() {}

  public ObjectWrapper(Object wrappedObject) {
    super(wrappedObject);
  }
}
