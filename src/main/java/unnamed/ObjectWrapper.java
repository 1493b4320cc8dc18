/*
 * LiveData subclass: the argument constructor starts with that value, and the empty constructor
 * starts with no value set.
 */
package unnamed;

import androidx.lifecycle.LiveData;

public class ObjectWrapper extends LiveData {

  public ObjectWrapper() {}

  public ObjectWrapper(Object wrappedObject) {
    super(wrappedObject);
  }
}
