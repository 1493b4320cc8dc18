package unnamed;

import kotlin.Unit;

/**
 * When the deadline passes, resumes the drawer on the owning node with the unit value.
 */
public final class DeferredDrawTask extends DelayedTask {

    public final ContinuationSource drawer;
    public final TaskOwner node;

    public DeferredDrawTask(TaskOwner node, long deadline, ContinuationSource drawer) {
        super(deadline);
        this.node = node;
        this.drawer = drawer;
    }

    @Override
    public void run() {
        drawer.resumeOn(node, Unit.INSTANCE);
    }

    @Override
    public String toString() {
        return super.toString() + drawer;
    }
}
