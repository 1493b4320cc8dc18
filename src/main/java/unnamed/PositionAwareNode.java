package unnamed;

/**
 * A node told where its layout sits each time the layout is placed (Compose
 * GlobalPositionAwareModifierNode).
 */
public interface PositionAwareNode {
    void onPositioned(PointerEvent coordinates);
}
