/*
 * Holds a scheduler together with a mutable list of items that starts empty.
 */
package unnamed;

import java.util.ArrayList;

public final class TaskQueue2 {
    public final ArrayList items = new ArrayList();
    public final Scheduler scheduler;

    public TaskQueue2(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
