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
public class ReminderRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = "ReminderRemoteFactory";

    private final Context context;
    /**
     * Holds copies of the loaded items in display order; it is replaced wholesale on each load
     * while holding this list's monitor.
     */
    private final List<TodoItem> todoItems;
    private final int widgetId;
    private final ExecutorService executor;
    private final Handler mainHandler;
    /**
     * Starts as white but is overwritten from the saved config at the start of every
     * onDataSetChanged, before any row is built.
     */
    private int iconTintColor = Color.WHITE;

    public ReminderRemoteViewsFactory(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        this.todoItems = new ArrayList<>();
        // One worker thread, so loads for this factory run one at a time in submission order.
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
        // The caller takes the lock before submitting the task, so the worker's synchronized
        // notify cannot run until wait has released the monitor; this keeps the wake-up from
        // firing before anyone waits.
        synchronized (lock) {
            // Notifies in both paths so the caller does not sit out the full timeout when loading
            // throws.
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
                // Returns after at most 5 seconds even if the load is unfinished; the list then
                // keeps its previous contents until the worker swaps in new ones.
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
    public static void runDataSetTask(ReminderRemoteViewsFactory factory, Object lock) {
        // A notify with no thread waiting on lock is lost, so the caller should already be in
        // lock.wait, or hold lock, before this runs.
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
        // After shutdown the executor rejects new tasks, so no onDataSetChanged may follow
        // onDestroy.
        todoItems.clear();
        executor.shutdown();
    }

    @Override
    public int getCount() {
        return todoItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        WidgetHelper.logDebug(StringFormatter.surround(position, "getViewAt position: ", " for widget ID: "), widgetId, TAG);

        TodoItem todoItem;
        synchronized (todoItems) {
            // Out-of-range positions, as when the list shrank between getCount and this call,
            // yield null rather than throwing.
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
        // Checked items show the second glyph checkbox_right and the checked drawable; unchecked
        // ones hide it with GONE so it takes no space.
        if (todoItem.isChecked()) {
            item.setViewVisibility(R.id.checkbox_right, View.VISIBLE);
            item.setImageViewResource(R.id.checkbox, R.drawable.checkbox_checked_round);
        } else {
            item.setImageViewResource(R.id.checkbox, R.drawable.checkbox_unchecked_round);
            item.setViewVisibility(R.id.checkbox_right, View.GONE);
        }
        // The filter is applied even when the tint is 0, while the divider and text below fall
        // back to their plain resource colors in that case.
        item.setInt(R.id.checkbox, "setColorFilter", iconTintColor);

        // Tint the row divider with the icon tint.
        int dividerColor = context.getColor(R.color.white25);
        // Example: with a tint of alpha 128, a = 128/255 ≈ 0.502, so each divider channel keeps
        // about half its own value and takes about half of the tint's, while the divider's alpha
        // stays as it was.
        item.setInt(R.id.line, "setBackgroundColor", custom ? tintOver(dividerColor, iconTintColor) : dividerColor);
        item.setInt(R.id.checkbox_right, "setColorFilter", iconTintColor);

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
        // These extras are merged into the collection's pending intent template on tap, which is
        // how the receiver learns which item and widget to toggle.
        clickIntent.putExtra("item_id", todoItem.getId());
        clickIntent.putExtra("widget_id", widgetId);
        Bundle extras = new Bundle();
        extras.putInt("item_id", todoItem.getId());
        extras.putInt("widget_id", widgetId);
        clickIntent.putExtras(extras);
        item.setOnClickFillInIntent(R.id.item_container, clickIntent);
        // The checkboxes get the same fill-in so tapping them toggles the item too.
        item.setOnClickFillInIntent(R.id.checkbox, clickIntent);
        item.setOnClickFillInIntent(R.id.checkbox_right, clickIntent);

        return item;
    }

    /** Source-over tint: `color` at its alpha composited onto `base`, keeping base's alpha. */
    private int tintOver(int base, int color) {
        // a is the tint's alpha scaled to 0..1; the base channel is weighted by 1 - a and the tint
        // channel by a, so a fully opaque tint (a = 1) replaces the base's RGB.
        float a = Color.alpha(color) / 255f;
        int r = WidgetUtils.blendChannel(Color.red(base), 1f - a, Color.red(color) * a);
        int g = WidgetUtils.blendChannel(Color.green(base), 1f - a, Color.green(color) * a);
        int b = WidgetUtils.blendChannel(Color.blue(base), 1f - a, Color.blue(color) * a);
        // Alpha comes from base, not color, so a translucent resource color stays translucent
        // after tinting.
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
        // Read under the list's monitor so the size check and the get see the same list during a
        // concurrent swap.
        synchronized (todoItems) {
            if (position >= 0 && position < todoItems.size()) {
                return todoItems.get(position).getId();
            }
        }
        // Out-of-range positions fall back to the position itself as the ID.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // True because getItemId returns the database ID, which stays with the item when the saved
        // order moves it.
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
            // Blocking query; it runs on the executor thread while onDataSetChanged waits for it.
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
                // Clear and addAll happen in one synchronized block, so readers never see a
                // half-filled list.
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
            Log.e(TAG, "Error loading todo items", e);
        }
    }
}
