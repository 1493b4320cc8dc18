package unnamed;

/**
 * A critical section over a datatransport event store, chosen by kind (1: drop the events too old
 * to upload).
 */
public final class ObserveAction implements Watcher {
    public final Scheduler2 store;
    public final int kind;

    public ObserveAction(Scheduler2 store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 1:
                return store.cleanUp();
            default:
                throw new IllegalStateException("ObserveAction kind " + kind + " has no case");
        }
    }
}
