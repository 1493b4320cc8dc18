/*
 * Single-method lookup that returns a SpringAnimationSpec for an integer index.
 */
package unnamed;

public interface ItemProvider {
    SpringAnimationSpec get(int i);
}
