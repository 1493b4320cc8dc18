package unnamed;

/**
 * A snapshot of a drawing: its owner and the draw context (canvas, size, transform) it was
 * taken in.
 */
public final class DrawSnapshot {
    public final SnapshotOwner owner;
    public final Dispatcher2 drawContext;

    public DrawSnapshot(SnapshotOwner owner, Dispatcher2 drawContext) {
        this.owner = owner;
        this.drawContext = drawContext;
    }
}
