/*
 * Declares a named object that accepts a SupportSQLiteProgram as its listener.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteProgram;

public interface NamedListenerHolder {

    String getName();

    void setListener(SupportSQLiteProgram listener);
}
