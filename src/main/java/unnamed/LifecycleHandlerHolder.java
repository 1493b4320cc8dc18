package unnamed;

/**
 * Base of hosts that hold lifecycle handlers; EmptyWidgetHost adds nothing to it.
 */
public class LifecycleHandlerHolder {
}
