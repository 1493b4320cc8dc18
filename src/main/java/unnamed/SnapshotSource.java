package unnamed;

/**
 * Where a draw snapshot is taken from: the owner being drawn (a SnapshotOwner) and the draw
 * context it draws in (a CanvasDrawScope's Dispatcher2).
 */
public final class SnapshotSource {
    public Object owner;
    public Object drawContext;
}
