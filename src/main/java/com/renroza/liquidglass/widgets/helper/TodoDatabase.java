package com.renroza.liquidglass.widgets.helper;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {TodoItem.class} , version = 2 , exportSchema = false)
public abstract class TodoDatabase extends RoomDatabase{

    public abstract TodoItemDao todoItemDao();

    private static TodoDatabase instance;
    // Synchronized so concurrent first calls build only one database. The application context
    // avoids holding onto an Activity.
    public static synchronized TodoDatabase getInstance(Context context){
        if(instance==null){
            // Only version 1 to 2 keeps data; any upgrade path without a Migration drops and
            // recreates the tables.
            instance = Room.databaseBuilder(context.getApplicationContext(), TodoDatabase.class , "todo_database")
                    .addMigrations(MIGRATION_1_2)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }



    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 1. Create a new table with the old schema + new widgetId column
            database.execSQL("CREATE TABLE todo_items_temp (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "text TEXT, " +
                    "isChecked INTEGER NOT NULL, " +
                    "widgetId INTEGER NOT NULL DEFAULT 0)");

            // 2. Copy data from old table, setting a default widgetId.
            // We use 0 as the default widgetId for existing items.
            database.execSQL("INSERT INTO todo_items_temp (id, text, isChecked, widgetId) " +
                    "SELECT id, text, isChecked, 0 FROM todo_items");

            // 3. Drop the old table
            database.execSQL("DROP TABLE todo_items");

            // 4. Rename the new table to the old name
            database.execSQL("ALTER TABLE todo_items_temp RENAME TO todo_items");
        }
    };

}
