/*
 * Callback receiving a DrawScope result, with an optional no-op start hook.
 */
package unnamed;

public interface Callback2 extends BaseCallback {
  default void onStart() {}

  void onResult(DrawScope result);
}
