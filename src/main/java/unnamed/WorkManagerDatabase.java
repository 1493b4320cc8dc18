package unnamed;

import androidx.room.RoomDatabase;

/**
 * WorkManager's SystemIdInfoDao (the system job ids of work): the database its queries run on.
 */
public final class WorkManagerDatabase {
    public final RoomDatabase systemIdDao;

    public WorkManagerDatabase(RoomDatabase systemIdDao) {
        this.systemIdDao = systemIdDao;
    }
}
