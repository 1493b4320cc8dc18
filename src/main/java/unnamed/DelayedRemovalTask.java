/*
 * Timer task that, when it fires, removes its key from the owner's items and then sends a
 * KeyRemovedEvent for that key through the owner's buffer.
 */
package unnamed;

import java.util.TimerTask;

public final class DelayedRemovalTask extends TimerTask {
    public final ColorTracker owner;
    public final String key;

    public DelayedRemovalTask(ColorTracker owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        this.owner.items.remove(this.key);
        this.owner.buffer.send(new KeyRemovedEvent(this.key));
    }
}
