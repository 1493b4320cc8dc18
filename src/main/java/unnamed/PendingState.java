/*
 * Mutable holder for listeners, an item list, an active flag and a job.
 */
package unnamed;

import java.util.ArrayList;

public final class PendingState {
    public ArrayList listeners;
    public ImmutableListBase items;
    public boolean active;
    public ComponentA job;
}
