/*
 * Adds no members; joins LifecycleHandlerHolder behaviour to the WidgetHostContract type.
 */
package unnamed;

public final class EmptyWidgetHost extends LifecycleHandlerHolder implements WidgetHostContract {
}
