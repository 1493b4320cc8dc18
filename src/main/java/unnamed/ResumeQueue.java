package unnamed;

import java.util.ArrayList;

/**
 * The latch of a pausable frame clock (Compose's Latch): while it is closed (resumed false) the
 * continuations waiting for frames queue in pending; opening it swaps pending with the empty
 * spare list, resumes the ones that waited and clears them, all under lock.
 */
public final class ResumeQueue {
    public final Object lock = new Object();
    public boolean resumed = true;
    public ArrayList pending = new ArrayList();
    public ArrayList spare = new ArrayList();
}
