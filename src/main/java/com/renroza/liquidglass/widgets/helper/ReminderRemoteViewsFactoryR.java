package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;

/**
 * RemoteViewsFactory for the collection-based reminder widget list.
 */
public class ReminderRemoteViewsFactoryR implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = "ReminderRemoteFactory";

    private final Context context;
    /**
     * Display-ordered copies of the widget's items; every read of size or elements and the
     * loader's swap synchronize on this list.
     */
    private final List<TodoItem> todoItems;
    private final int widgetId;
    private final ExecutorService executor;
    private final Handler mainHandler;
    /**
     * Default white only until the first onDataSetChanged, which reloads it before rows are built.
     */
    private int iconTintColor = Color.WHITE;

    public ReminderRemoteViewsFactoryR(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        this.todoItems = new ArrayList<>();
        // A single thread keeps loads serialized, each finishing before the next starts.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        WidgetHelper.logDebug(new StringBuilder("onCreate called for widget ID: "), widgetId, TAG);
    }

    @Override
    public void onDataSetChanged() {
        WidgetHelper.logDebug(new StringBuilder("onDataSetChanged called for widget ID: "), widgetId, TAG);

        // Snapshot the user's icon tint once per refresh; it drives the checkbox,
        // line and text tinting below.
        iconTintColor = BlurConfig.load(context).getIconTintColor();

        // Lock used to wait for data loading to complete
        final Object lock = new Object();
        // Holding the lock while submitting means the worker's notify blocks until wait releases
        // the monitor, so the wake-up cannot be lost by arriving first.
        synchronized (lock) {
            // Both the success and the exception path notify, so a failing load wakes the caller
            // at once instead of after the timeout.
            executor.execute(() -> {
                try {
                    loadItemsFromDatabase();
                    synchronized (lock) {
                        lock.notify();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error loading data", e);
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            });

            // Wait for loading to complete
            try {
                // Bounded to 5 seconds; on timeout the method returns and the rows are built from
                // whatever the list holds then.
                lock.wait(5000); // Wait up to 5 seconds
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for data", e);
            }
        }
    }

    /**
     * The worker task of onDataSetChanged as TaskRunner2 (kinds 11 and 12) runs it: loads the
     * items, then wakes the thread waiting on lock, also when the load fails.
     */
    public static void runDataSetTask(ReminderRemoteViewsFactoryR factory, Object lock) {
        // The notify reaches a waiter only if one is already waiting on lock, so the caller must
        // be in lock.wait, or hold lock, before this starts.
        try {
            factory.loadItemsFromDatabase();
        } catch (Exception e) {
            Log.e(TAG, "Error loading data", e);
        }
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void onDestroy() {
        WidgetHelper.logDebug(new StringBuilder("onDestroy called for widget ID: "), widgetId, TAG);
        // Once the executor is shut down it rejects tasks, so onDataSetChanged must not run after
        // onDestroy.
        todoItems.clear();
        executor.shutdown();
    }

    @Override
    public int getCount() {
        // Reads the size under the same monitor the loader holds while swapping.
        synchronized (todoItems) {
            return todoItems.size();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        WidgetHelper.logDebug(StringFormatter.surround(position, "getViewAt position: ", " for widget ID: "), widgetId, TAG);

        TodoItem todoItem;
        synchronized (todoItems) {
            // A position past the end, possible if a reload shrank the list after getCount,
            // returns null instead of throwing.
            if (position < 0 || position >= todoItems.size()) {
                return null;
            }

            todoItem = todoItems.get(position);
        }
        Log.d(TAG, "Creating view for item ID: " + todoItem.getId() + ", checked: " + todoItem.isChecked());

        RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.reminder_list_widget_item);

        // Set item text
        item.setTextViewText(R.id.text, todoItem.getText());

        // Tint the checkbox glyphs with the user's icon color.
        final boolean custom = iconTintColor != 0;
        // The checked state picks the drawable and toggles checkbox_right between VISIBLE and
        // GONE.
        if (todoItem.isChecked()) {
            item.setViewVisibility(R.id.checkbox_right, View.VISIBLE);
            item.setImageViewResource(R.id.checkbox, R.drawable.checkbox_checked_round);
        } else {
            item.setImageViewResource(R.id.checkbox, R.drawable.checkbox_unchecked_round);
            item.setViewVisibility(R.id.checkbox_right, View.GONE);
        }
        // Both checkbox glyphs get the raw tint, including 0, whereas divider and text only blend
        // when the tint is non-zero.
        item.setInt(R.id.checkbox, "setColorFilter", iconTintColor);
        item.setInt(R.id.checkbox_right, "setColorFilter", iconTintColor);

        // Tint the row divider with the icon tint.
        int dividerColor = context.getColor(R.color.white25);
        // Example: a tint with alpha 255 gives a = 1, so the divider takes the tint's RGB fully
        // but keeps its own alpha.
        item.setInt(R.id.line, "setBackgroundColor", custom ? tintOver(dividerColor, iconTintColor) : dividerColor);

        // Tint the item text: white65 for completed, white otherwise.
        if (todoItem.isChecked()) {
            int t = context.getColor(R.color.white65);
            item.setTextColor(R.id.text, custom ? tintOver(t, iconTintColor) : t);
        } else {
            int t = context.getColor(R.color.white);
            item.setTextColor(R.id.text, custom ? tintOver(t, iconTintColor) : t);
        }

        // Set click intent to toggle completion status
        Intent clickIntent = new Intent();
        // The collection's pending intent template receives these extras on tap, identifying the
        // item and widget to toggle.
        clickIntent.putExtra("item_id", todoItem.getId());
        clickIntent.putExtra("widget_id", widgetId);
        Bundle extras = new Bundle();
        extras.putInt("item_id", todoItem.getId());
        extras.putInt("widget_id", widgetId);
        clickIntent.putExtras(extras);
        // Row, left checkbox and right checkbox share one fill-in intent, so a tap on any of them
        // has the same effect.
        item.setOnClickFillInIntent(R.id.item_container, clickIntent);
        // The checkboxes get the same fill-in so tapping them toggles the item too.
        item.setOnClickFillInIntent(R.id.checkbox, clickIntent);
        item.setOnClickFillInIntent(R.id.checkbox_right, clickIntent);

        return item;
    }

    /** Source-over tint: `color` at its alpha composited onto `base`, keeping base's alpha. */
    private int tintOver(int base, int color) {
        // The tint's alpha as a fraction; the base channel gets weight 1 - a and the tint channel
        // weight a, e.g. alpha 51 gives a = 0.2, keeping 80% of the base.
        float a = Color.alpha(color) / 255f;
        int r = WidgetUtils.blendChannel(Color.red(base), 1f - a, Color.red(color) * a);
        int g = WidgetUtils.blendChannel(Color.green(base), 1f - a, Color.green(color) * a);
        int b = WidgetUtils.blendChannel(Color.blue(base), 1f - a, Color.blue(color) * a);
        // Keeps base's alpha so translucent resource colors stay translucent.
        return Color.argb(Color.alpha(base), r, g, b);
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Size check and get share one monitor hold so a concurrent swap cannot slip between them.
        synchronized (todoItems) {
            if (position >= 0 && position < todoItems.size()) {
                return todoItems.get(position).getId();
            }
        }
        // Positions out of range return the position itself.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // IDs come from the database, so they follow each item through reordering.
        return true;
    }

    /**
     * Load todo items from Room database
     */
    private void loadItemsFromDatabase() {
        try {
            List<TodoItem> freshItems = new ArrayList<>();

            // Widget-specific synchronous query
            TodoDatabase db = TodoDatabase.getInstance(context);
            // Blocking query, run on the executor thread while onDataSetChanged waits.
            List<TodoItem> items = db.todoItemDao().getTodoItemsForWidgetSync(widgetId);

            // Apply the saved item order.
            items = ReminderOrderHelper.applyOrder(context, widgetId, items);

            Log.d(TAG, "Loaded " + items.size() + " items for widget ID: " + widgetId);

            // Copy each item
            for (TodoItem item : items) {
                TodoItem copy = new TodoItem(item.getText(), item.isChecked(), item.getWidgetId());
                copy.setId(item.getId());
                freshItems.add(copy);
            }

            // Update the shared list atomically
            synchronized (todoItems) {
                // Clearing and refilling inside one synchronized block means readers see either
                // the old list or the full new one.
                todoItems.clear();
                todoItems.addAll(freshItems);
            }

            // Log the loaded items for debugging
            for (int i = 0; i < todoItems.size(); i++) {
                TodoItem item = todoItems.get(i);
                Log.d(TAG, "Item " + i + ": ID=" + item.getId() + ", Text=" + item.getText() +
                      ", Checked=" + item.isChecked() + ", WidgetID=" + item.getWidgetId());
            }
        } catch (Exception e) {
            // Errors are logged and dropped; a failure before the swap leaves the previous items
            // in place.
            Log.e(TAG, "Error loading todo items", e);
        }
    }
}
