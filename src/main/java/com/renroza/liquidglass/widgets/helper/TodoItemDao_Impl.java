package com.renroza.liquidglass.widgets.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.Unit;

import unnamed.IndexedQueryFunction;
import unnamed.ItemCallable;
import unnamed.ModelMapper;
import unnamed.SyncItemsCallable;
import unnamed.IndexedInsertFunction;

/**
 * Every public DAO method hands a callable to DBUtil.performBlocking. Reads pass the flags
 * (true, false) and writes pass (false, true).
 */
@SuppressWarnings({"unchecked", "deprecation", "nullness"})
public final class TodoItemDao_Impl implements TodoItemDao {
  // The database that every blocking call runs on. It also supplies the invalidation tracker used
  // for the LiveData reads.
  private final RoomDatabase __db;

  // Built once per DAO. insertAndReturnId yields the row id that SQLite assigns to the new row.
  private final EntityInsertAdapter<TodoItem> __insertAdapterOfTodoItem;

  private final EntityDeleteOrUpdateAdapter<TodoItem> __deleteAdapterOfTodoItem;

  private final EntityDeleteOrUpdateAdapter<TodoItem> __updateAdapterOfTodoItem;

  // Builds the three adapters once. Each holds only its SQL and binding code, so one DAO instance
  // serves every call.
  public TodoItemDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTodoItem = new EntityInsertAdapter<TodoItem>() {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `todo_items` (`id`,`text`,`isChecked`,`widgetId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SQLiteStatement statement,
          final TodoItem entity) {
        // Parameter indexes start at 1 and follow the column order in createQuery: id, text,
        // isChecked, widgetId.
        statement.bindLong(1, entity.getId());
        // Null text is bound as SQL NULL, which the nullable text column accepts.
        if (entity.getText() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getText());
        }
        // true is stored as 1 and false as 0. The reads count any nonzero value as checked.
        final int _tmp = entity.isChecked() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getWidgetId());
      }
    };
    this.__deleteAdapterOfTodoItem = new EntityDeleteOrUpdateAdapter<TodoItem>() {
      @Override
      public String createQuery() {
        // Deletes by id alone. The item's other fields are ignored, and an id that matches no row
        // deletes nothing.
        return "DELETE FROM `todo_items` WHERE `id` = ?";
      }

      @Override
      public void bind(final SQLiteStatement statement,
          final TodoItem entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfTodoItem = new EntityDeleteOrUpdateAdapter<TodoItem>() {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id matches the item's id. An id that matches no
        // row changes nothing.
        return "UPDATE OR ABORT `todo_items` SET `id` = ?,`text` = ?,`isChecked` = ?,`widgetId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SQLiteStatement statement,
          final TodoItem entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getText() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getText());
        }
        final int _tmp = entity.isChecked() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getWidgetId());
        // The fifth parameter is the WHERE key. It carries the same id as the first, so the row
        // keeps its key.
        statement.bindLong(5, entity.getId());
      }
    };
  }

  @Override
  public long insert(final TodoItem todoItem) {
    // The callable's result is cast to Long and unboxed, so it has to be a non-null Long.
    return (Long) DBUtil.performBlocking(__db, false, true, new ItemCallable(this, todoItem, 0));
  }

  @Override
  public void update(final TodoItem todoItem) {
    DBUtil.performBlocking(__db, false, true, new ItemCallable(this, todoItem, 2));
  }

  @Override
  public void delete(final TodoItem todoItem) {
    DBUtil.performBlocking(__db, false, true, new ItemCallable(this, todoItem, 1));
  }

  // The interface default calls the four inserts directly. This override wraps the work in a write
  // call through performBlocking instead.
  @Override
  public void createDefaultItemForWidget(final int widgetId) {
    DBUtil.performBlocking(__db, false, true, new IndexedInsertFunction(this, widgetId));
  }

  @Override
  public List<TodoItem> getAllTodoItemsSync() {
    return (List<TodoItem>) DBUtil.performBlocking(__db, true, false, new SyncItemsCallable(0));
  }

  @Override
  public LiveData<List<TodoItem>> getAllTodoItems() {
    return __db.getInvalidationTracker().createLiveData(new String[] {"todo_items"}, false,
        new ModelMapper(29));
  }

  @Override
  public TodoItem getItemById(final int id) {
    return (TodoItem) DBUtil.performBlocking(__db, true, false, new IndexedQueryFunction(id, 7));
  }

  @Override
  public LiveData<List<TodoItem>> getTodoItemsForWidget(final int widgetId) {
    return __db.getInvalidationTracker().createLiveData(new String[] {"todo_items"}, false,
        new IndexedQueryFunction(widgetId, 4));
  }

  @Override
  public List<TodoItem> getTodoItemsForWidgetSync(final int widgetId) {
    return (List<TodoItem>) DBUtil.performBlocking(__db, true, false, new IndexedQueryFunction(widgetId, 3));
  }

  @Override
  public int getItemCountForWidget(final int widgetId) {
    return (Integer) DBUtil.performBlocking(__db, true, false, new IndexedQueryFunction(widgetId, 2));
  }

  @Override
  public void insertDefaultItem1(final int widgetId) {
    DBUtil.performBlocking(__db, false, true, new IndexedQueryFunction(widgetId, 5));
  }

  @Override
  public void insertDefaultItem2(final int widgetId) {
    DBUtil.performBlocking(__db, false, true, new IndexedQueryFunction(widgetId, 8));
  }

  @Override
  public void insertDefaultItem3(final int widgetId) {
    DBUtil.performBlocking(__db, false, true, new IndexedQueryFunction(widgetId, 1));
  }

  @Override
  public void insertDefaultItem4(final int widgetId) {
    DBUtil.performBlocking(__db, false, true, new IndexedQueryFunction(widgetId, 6));
  }

  // Returns the id SQLite assigned to the new row, boxed as a Long.
  private Long insertItem(final TodoItem todoItem, final SQLiteConnection _connection) {
    return __insertAdapterOfTodoItem.insertAndReturnId(_connection, todoItem);
  }

  private Object updateItem(final TodoItem todoItem, final SQLiteConnection _connection) {
    // The affected-row count from handle is discarded, and null is returned as the result of the
    // blocking call.
    __updateAdapterOfTodoItem.handle(_connection, todoItem);
    return null;
  }

  private Object deleteItem(final TodoItem todoItem, final SQLiteConnection _connection) {
    // Same as updateItem: the delete count is discarded and null is returned.
    __deleteAdapterOfTodoItem.handle(_connection, todoItem);
    return null;
  }

  // The public static run* methods are the entry points called by the callables passed to execute.
  public static List runGetAllTodoItemsSync(final SQLiteConnection _connection) {
    return queryAllTodoItemsSync(_connection);
  }

  private static List queryAllTodoItemsSync(final SQLiteConnection _connection) {
    // Unchecked items (0) sort before checked ones (1), and ties are ordered by ascending id. For
    // example, rows (1, unchecked), (3, checked) and (5, unchecked) come back in the order 1, 5,
    // 3.
    final String _sql = "SELECT * FROM todo_items ORDER BY isChecked ASC, id ASC";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // Each column's position is looked up by name once, before the loop. A missing column throws
      // here instead of letting the loop read the wrong field.
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
      final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChecked");
      final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "widgetId");
      final List<TodoItem> _result = new ArrayList<TodoItem>();
      // step() returns false after the last row, so an empty table yields an empty list, never
      // null.
      while (_stmt.step()) {
        final String _tmpText;
        if (_stmt.isNull(_columnIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _stmt.getText(_columnIndexOfText);
        }
        final boolean _tmpIsChecked;
        final int _tmp;
        // isChecked is read as a long, and any nonzero value counts as checked.
        _tmp = (int) (_stmt.getLong(_columnIndexOfIsChecked));
        _tmpIsChecked = _tmp != 0;
        final int _tmpWidgetId;
        // widgetId and id are narrowed from long to int with a plain cast, so a stored value
        // outside the int range wraps around.
        _tmpWidgetId = (int) (_stmt.getLong(_columnIndexOfWidgetId));
        final TodoItem _item;
        // The constructor takes no id, so the stored id is applied with setId after the item is
        // built.
        _item = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
        final int _tmpId;
        _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private Unit createDefaultItemsForWidget(final int widgetId,
      final SQLiteConnection _connection) {
    // Runs the interface's default body, which calls insertDefaultItem1 through insertDefaultItem4
    // on this DAO in order. Each of those starts its own performBlocking call.
    TodoItemDao.super.createDefaultItemForWidget(widgetId);
    // Unit.INSTANCE is the Kotlin no-value result that this method's return type requires.
    return Unit.INSTANCE;
  }

  public static Unit runCreateDefaultItemForWidget(final TodoItemDao_Impl __dao, final int widgetId,
      final SQLiteConnection _connection) {
    return __dao.createDefaultItemsForWidget(widgetId, _connection);
  }

  // Uses the same SQL, ordering and row mapping as queryAllTodoItemsSync.
  private static List queryAllTodoItems(final SQLiteConnection _connection) {
    final String _sql = "SELECT * FROM todo_items ORDER BY isChecked ASC, id ASC";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
      final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChecked");
      final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "widgetId");
      final List<TodoItem> _result = new ArrayList<TodoItem>();
      while (_stmt.step()) {
        final String _tmpText;
        if (_stmt.isNull(_columnIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _stmt.getText(_columnIndexOfText);
        }
        final boolean _tmpIsChecked;
        final int _tmp;
        _tmp = (int) (_stmt.getLong(_columnIndexOfIsChecked));
        _tmpIsChecked = _tmp != 0;
        final int _tmpWidgetId;
        _tmpWidgetId = (int) (_stmt.getLong(_columnIndexOfWidgetId));
        final TodoItem _item;
        _item = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
        final int _tmpId;
        _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  public static TodoItem runGetItemById(final int id, final SQLiteConnection _connection) {
    return queryItemById(id, _connection);
  }

  private static TodoItem queryItemById(final int id, final SQLiteConnection _connection) {
    // id is the primary key, so at most one row can match.
    final String _sql = "SELECT * FROM todo_items WHERE id = ?";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
      final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChecked");
      final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "widgetId");
      final TodoItem _result;
      // Only the first step is examined. With no matching row the method returns null instead of
      // throwing.
      if (_stmt.step()) {
        final String _tmpText;
        if (_stmt.isNull(_columnIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _stmt.getText(_columnIndexOfText);
        }
        final boolean _tmpIsChecked;
        final int _tmp;
        _tmp = (int) (_stmt.getLong(_columnIndexOfIsChecked));
        _tmpIsChecked = _tmp != 0;
        final int _tmpWidgetId;
        _tmpWidgetId = (int) (_stmt.getLong(_columnIndexOfWidgetId));
        _result = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
        final int _tmpId;
        _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  public static List runGetTodoItemsForWidget(final int widgetId, final SQLiteConnection _connection) {
    return queryTodoItemsForWidget(widgetId, _connection);
  }

  public static Object runInsertDefaultItem1(final int widgetId, final SQLiteConnection _connection) {
    return insertDefaultItem1Row(widgetId, _connection);
  }

  // Static entry point that reaches the private insertItem through the DAO instance passed in.
  // runDelete and runUpdate follow the same pattern.
  public static Long runInsert(final TodoItemDao_Impl __dao, final TodoItem todoItem,
      final SQLiteConnection _connection) {
    return __dao.insertItem(todoItem, _connection);
  }

  private static List queryTodoItemsForWidget(final int widgetId, final SQLiteConnection _connection) {
    final String _sql = "SELECT * FROM todo_items WHERE widgetId = ? ORDER BY isChecked ASC, id ASC";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, widgetId);
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
      final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChecked");
      final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "widgetId");
      final List<TodoItem> _result = new ArrayList<TodoItem>();
      while (_stmt.step()) {
        final String _tmpText;
        if (_stmt.isNull(_columnIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _stmt.getText(_columnIndexOfText);
        }
        final boolean _tmpIsChecked;
        final int _tmp;
        _tmp = (int) (_stmt.getLong(_columnIndexOfIsChecked));
        _tmpIsChecked = _tmp != 0;
        final int _tmpWidgetId;
        _tmpWidgetId = (int) (_stmt.getLong(_columnIndexOfWidgetId));
        final TodoItem _item;
        _item = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
        final int _tmpId;
        _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  public static Object runInsertDefaultItem2(final int widgetId, final SQLiteConnection _connection) {
    return insertDefaultItem2Row(widgetId, _connection);
  }

  public static List runGetTodoItemsForWidgetSync(final int widgetId, final SQLiteConnection _connection) {
    return queryTodoItemsForWidgetSync(widgetId, _connection);
  }

  private static List queryTodoItemsForWidgetSync(final int widgetId,
      final SQLiteConnection _connection) {
    // Uses the same SQL, binding and row mapping as queryTodoItemsForWidget.
    final String _sql = "SELECT * FROM todo_items WHERE widgetId = ? ORDER BY isChecked ASC, id ASC";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, widgetId);
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
      final int _columnIndexOfIsChecked = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChecked");
      final int _columnIndexOfWidgetId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "widgetId");
      final List<TodoItem> _result = new ArrayList<TodoItem>();
      while (_stmt.step()) {
        final String _tmpText;
        if (_stmt.isNull(_columnIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _stmt.getText(_columnIndexOfText);
        }
        final boolean _tmpIsChecked;
        final int _tmp;
        _tmp = (int) (_stmt.getLong(_columnIndexOfIsChecked));
        _tmpIsChecked = _tmp != 0;
        final int _tmpWidgetId;
        _tmpWidgetId = (int) (_stmt.getLong(_columnIndexOfWidgetId));
        final TodoItem _item;
        _item = new TodoItem(_tmpText,_tmpIsChecked,_tmpWidgetId);
        final int _tmpId;
        _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static Object insertDefaultItem1Row(final int widgetId,
      final SQLiteConnection _connection) {
    // Adds fixed text as unchecked (0) for the widget. id is left out so SQLite assigns it.
    // Nothing checks for an existing row, so calling this twice stores two copies.
    final String _sql = "INSERT INTO todo_items (text, isChecked, widgetId) VALUES ('Wake up early', 0, ?)";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, widgetId);
      // A single step executes the insert; its return value is not needed.
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  public static Object runDelete(final TodoItemDao_Impl __dao, final TodoItem todoItem,
      final SQLiteConnection _connection) {
    return __dao.deleteItem(todoItem, _connection);
  }

  public static List runGetAllTodoItems(final SQLiteConnection _connection) {
    return queryAllTodoItems(_connection);
  }

  public static Object runUpdate(final TodoItemDao_Impl __dao, final TodoItem todoItem,
      final SQLiteConnection _connection) {
    return __dao.updateItem(todoItem, _connection);
  }

  public static Integer runGetItemCountForWidget(final int widgetId,
      final SQLiteConnection _connection) {
    return queryItemCountForWidget(widgetId, _connection);
  }

  private static Object insertDefaultItem2Row(final int widgetId,
      final SQLiteConnection _connection) {
    // Follows the same pattern as insertDefaultItem1Row, with different fixed text.
    final String _sql = "INSERT INTO todo_items (text, isChecked, widgetId) VALUES ('Work/study with focus', 0, ?)";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, widgetId);
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  public static Object runInsertDefaultItem3(final int widgetId, final SQLiteConnection _connection) {
    return insertDefaultItem3Row(widgetId, _connection);
  }

  private static Integer queryItemCountForWidget(final int widgetId,
      final SQLiteConnection _connection) {
    // COUNT(*) always returns exactly one row, so a widget with no items yields 0 from the query
    // itself.
    final String _sql = "SELECT COUNT(*) FROM todo_items WHERE widgetId = ?";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, widgetId);
      final Integer _result;
      if (_stmt.step()) {
        final int _tmp;
        // Column 0 is the only result column. The long count is narrowed to int.
        _tmp = (int) (_stmt.getLong(0));
        _result = _tmp;
      } else {
        // Fallback for a step that produces no row; it also returns 0.
        _result = 0;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static Object insertDefaultItem3Row(final int widgetId,
      final SQLiteConnection _connection) {
    // Follows the same pattern as the other default inserts; the new row is unchecked and gets a
    // fresh id.
    final String _sql = "INSERT INTO todo_items (text, isChecked, widgetId) VALUES ('Light workout/walk', 0, ?)";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, widgetId);
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  public static Object runInsertDefaultItem4(final int widgetId, final SQLiteConnection _connection) {
    return insertDefaultItem4Row(widgetId, _connection);
  }

  private static Object insertDefaultItem4Row(final int widgetId,
      final SQLiteConnection _connection) {
    // Last of the four default rows. In the default order it gets the highest id, so it is listed
    // last among the unchecked items.
    final String _sql = "INSERT INTO todo_items (text, isChecked, widgetId) VALUES ('Reduce screen time', 0, ?)";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, widgetId);
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, so the database's converter map gets an empty list for this
    // DAO.
    return Collections.emptyList();
  }
}
