package com.renroza.liquidglass.widgets.helper;

import java.util.List;

import androidx.lifecycle.LiveData;

public interface TodoItemDao {
    long insert(TodoItem todoItem);
    
    void update(TodoItem todoItem);
    
    void delete(TodoItem todoItem);
    
    List<TodoItem> getAllTodoItemsSync();
    
    LiveData<List<TodoItem>> getAllTodoItems();
    
    TodoItem getItemById(int id);
    
    LiveData<List<TodoItem>> getTodoItemsForWidget(int widgetId);

    List<TodoItem> getTodoItemsForWidgetSync(int widgetId);
    
    int getItemCountForWidget(int widgetId);
    
    // Default items for a widget
    void insertDefaultItem1(int widgetId);
    
    void insertDefaultItem2(int widgetId);
    
    void insertDefaultItem3(int widgetId);
    
    void insertDefaultItem4(int widgetId);
    
    /**
     * Runs default inserts 1 to 4 in that order. Each new row gets a higher id, so the id-ordered
     * list queries return the defaults in this same order.
     */
    default void createDefaultItemForWidget(int widgetId) {
        insertDefaultItem1(widgetId);
        insertDefaultItem2(widgetId);
        insertDefaultItem3(widgetId);
        insertDefaultItem4(widgetId);
    }
}
