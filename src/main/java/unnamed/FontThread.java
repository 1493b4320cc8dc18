/*
 * Thread named fonts-androidx that runs its target at thread priority 10, below the default 0.
 */
package unnamed;

public final class FontThread extends Thread {

    public final int priority;

    public FontThread(Runnable target) {
        super(target, "fonts-androidx");
        priority = 10;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(priority);
        super.run();
    }
}
