/*
 * Runnable that, when run, refreshes the host view through HostView.refresh for mode 0 and
 * invalidates its menu for any other mode.
 */
package unnamed;

public final class ActionRunnable2 implements Runnable {

    public final int mode;

    public final HostView target;

    public ActionRunnable2(final HostView host, final int mode) {
        this.mode = mode;
        this.target = host;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            default -> this.target.invalidateMenu();
            case 0 -> HostView.refresh(this.target);
        }
    }
}
