package unnamed;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import androidx.work.impl.model.Dependency;

/**
 * Insert adapters of WorkManager's DAOs that R8 merged; kind picks the entity: 0 a Dependency
 * (DependencyDao), a work spec that waits for a prerequisite. A dependency already stored is left
 * as it is.
 */
public final class EntryAdapter extends EntityInsertAdapter {
    public final int kind;

    public EntryAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        switch (kind) {
            case 0:
                return "INSERT OR IGNORE INTO `Dependency` (`work_spec_id`,`prerequisite_id`) VALUES (?,?)";
            default:
                throw new IllegalArgumentException("Unknown insert adapter " + kind);
        }
    }

    @Override
    protected void bind(SQLiteStatement statement, Object entity) {
        switch (kind) {
            case 0: {
                Dependency dependency = (Dependency) entity;
                statement.bindText(1, dependency.getWorkSpecId());
                statement.bindText(2, dependency.getPrerequisiteId());
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown insert adapter " + kind);
        }
    }
}
