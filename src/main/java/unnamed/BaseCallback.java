package unnamed;

/**
 * A modifier node that takes part in one phase of a layout (Compose DelegatableNode); Callback2
 * is the drawing one.
 */
public interface BaseCallback {
}
