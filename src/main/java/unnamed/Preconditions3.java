/*
 * Static helpers that throw unconditionally, raising argument or state exceptions.
 */
package unnamed;

public abstract class Preconditions3 {
  public static final void throwIllegalArgument(String message) {
    throw new IllegalArgumentException(message);
  }

  public static final void throwIllegalState(String message) {
    throw new IllegalStateException(message);
  }
}
