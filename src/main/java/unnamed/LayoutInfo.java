package unnamed;

/**
 * What window insets learn of the window they were dispatched to (its root view's layout).
 */
public final class LayoutInfo {
}
