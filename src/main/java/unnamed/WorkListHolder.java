package unnamed;

import androidx.room.RoomDatabase;

/**
 * WorkManager's WorkNameDao (the unique names of work): the database its queries run on.
 */
public final class WorkListHolder {
    public final RoomDatabase workSpecs;

    public WorkListHolder(RoomDatabase workSpecs) {
        this.workSpecs = workSpecs;
    }
}
