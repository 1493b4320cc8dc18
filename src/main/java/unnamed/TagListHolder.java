package unnamed;

import androidx.room.RoomDatabase;

/**
 * WorkManager's WorkTagDao (the tags of work): the database its queries run on.
 */
public final class TagListHolder {
    public final RoomDatabase tags;

    public TagListHolder(RoomDatabase tags) {
        this.tags = tags;
    }
}
