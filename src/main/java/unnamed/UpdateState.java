package unnamed;

/**
 * An update the shell should show: the update info it came with.
 */
public final class UpdateState {
    public final PendingAction info;

    public UpdateState(PendingAction info) {
        this.info = info;
    }
}
