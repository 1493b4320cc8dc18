package unnamed;

/**
 * Told when focus moves from one node to another (Compose FocusListener); either may be null.
 */
public interface VisibilityListener {
    void onVisibilityChanged(FocusNode previous, FocusNode current);
}
