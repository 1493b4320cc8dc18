package unnamed;

/**
 * DockControls.closeDock called off the main thread, reposted to it with the same arguments.
 */
public final class CloseDockTask implements Runnable {
    public final String reason;
    public final boolean returnToSettings;

    public CloseDockTask(String reason, boolean returnToSettings) {
        this.reason = reason;
        this.returnToSettings = returnToSettings;
    }

    @Override
    public void run() {
        DockControls.closeDock(reason, returnToSettings);
    }
}
