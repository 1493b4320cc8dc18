package com.renroza.liquidglass.widgets.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

@SuppressWarnings({"unchecked", "deprecation", "nullness"})
public final class TodoDatabase_Impl extends TodoDatabase {
  private volatile TodoItemDao _todoItemDao;

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    // Room uses version 2 and the two hash strings to judge whether the schema on disk matches.
    // The first hash is the same value that createAllTables writes into room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "82d0165385a68b6c6ae1306ed2530391", "7815a3236c7bda5afce95ef365816ead") {
      @Override
      public void createAllTables(final SQLiteConnection db) {
        // id uses AUTOINCREMENT, so SQLite does not hand out the id of a deleted row again. text
        // is the only nullable column, and isChecked holds the boolean as an integer.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `todo_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT, `isChecked` INTEGER NOT NULL, `widgetId` INTEGER NOT NULL)");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at the fixed key, so running creation again
        // overwrites the stored hash instead of adding a second row.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82d0165385a68b6c6ae1306ed2530391')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection db) {
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `todo_items`");
      }

      @Override
      public void onCreate(final SQLiteConnection db) {
      }

      @Override
      public void onOpen(final SQLiteConnection db) {
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection db) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection db) {
        final HashMap<String, TableInfo.Column> _columnsTodoItems = new HashMap<String, TableInfo.Column>(4);
        _columnsTodoItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTodoItems.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsTodoItems.put("isChecked", new TableInfo.Column("isChecked", "INTEGER", true, 0, null, 1));
        _columnsTodoItems.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysTodoItems = new HashSet(0);
        final HashSet _indicesTodoItems = new HashSet(0);
        final TableInfo _infoTodoItems = new TableInfo("todo_items", _columnsTodoItems, _foreignKeysTodoItems, _indicesTodoItems);
        // Reads the real table from the open connection. Any difference in columns, foreign keys
        // or indices makes the equals check below fail.
        final TableInfo _existingTodoItems = TableInfo.read(db, "todo_items");
        // On a mismatch, returns a failed result whose message prints both layouts. For example,
        // if text were NOT NULL on disk, Expected would show notNull false and Found would show
        // true.
        if (!_infoTodoItems.equals(_existingTodoItems)) {
          return new RoomOpenDelegate.ValidationResult(false, "todo_items(com.renroza.liquidglass.widgets.helper.TodoItem).\n"
                  + " Expected:\n" + _infoTodoItems + "\n"
                  + " Found:\n" + _existingTodoItems);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "todo_items");
  }

  @Override
  public void clearAllTables() {
    performClear(false, "todo_items");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TodoItemDao.class, TodoItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TodoItemDao todoItemDao() {
    // Double-checked locking. The outer check skips the lock once the DAO exists. The inner check
    // stops two threads that both saw null from each building an instance.
    if (_todoItemDao != null) {
      return _todoItemDao;
    } else {
      synchronized(this) {
        if(_todoItemDao == null) {
          _todoItemDao = new TodoItemDao_Impl(this);
        }
        return _todoItemDao;
      }
    }
  }
}
