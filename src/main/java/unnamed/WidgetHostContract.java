package unnamed;

/**
 * A host of widgets, as EmptyWidgetHost is one.
 */
public interface WidgetHostContract {
}
