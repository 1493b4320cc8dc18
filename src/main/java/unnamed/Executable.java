package unnamed;

import androidx.sqlite.db.SupportSQLiteProgram;

// An action or callback
public interface Executable extends SupportSQLiteProgram {
    /**
     * Runs the action; it takes no input and returns nothing.
     */
    public void execute();
}
