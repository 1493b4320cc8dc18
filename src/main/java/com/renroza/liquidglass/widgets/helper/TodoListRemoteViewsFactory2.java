package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import unnamed.TaskRunner2;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;

public class TodoListRemoteViewsFactory2 implements RemoteViewsService.RemoteViewsFactory {

    private static final String TAG = "TodoRemoteFactory";
    /**
     * Tint opacities at or below this value leave the checkbox2 tint unchanged; above it the tint
     * is darkened toward black.
     */
    private static final int ICON_BLACK_MIX_MIN_OPACITY = 60;
    /**
     * Factor applied to the red and green channels, and passed with blue to
     * WidgetUtils.scaledBlueArgb, when darkening the tint; 0.40 keeps 40% of each channel.
     */
    private static final float ICON_BLACK_MIX = 0.40f;

    private Context context;
    private final int widgetId;
    /**
     * Replaced as a whole on the executor thread and read by the factory callbacks, so readers
     * copy the reference into a local first and check the size and index the same list.
     */
    private volatile List<TodoItem> todoItems;
    private final ExecutorService executor;
    private final Handler mainHandler;
    /**
     * Overwritten from BlurConfig on each onDataSetChanged; zero turns off tinting of the text
     * color.
     */
    private int iconTintColor = Color.WHITE; // Default white color
    /**
     * Compared with ICON_BLACK_MIX_MIN_OPACITY to decide whether checkbox2 gets the darkened tint;
     * it is not applied as an alpha itself.
     */
    private int iconTintAlpha = 0; // Default no opacity

    public TodoListRemoteViewsFactory2(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        this.todoItems = new ArrayList<>();
        // A single thread means loads run one at a time, in the order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Static entry that runs loadAndNotify for the given factory, so a task built outside the
     * class can load the data and wake the thread waiting on lock.
     */
    public static void runDataSetChangedLoad(TodoListRemoteViewsFactory2 factory, Object lock) {
        factory.loadAndNotify(lock);
    }

    /**
     * Returns tintColor unchanged when it is zero or alpha is at most 60. Otherwise it keeps the
     * tint's own alpha and scales red and green by 0.40, so red 200 becomes 80 and green 150
     * becomes 60. Blue and the assembled color are left to WidgetUtils.scaledBlueArgb.
     */
    private int iconTintBlendedWithBlack(int tintColor, int alpha) {
        if (tintColor == 0 || alpha <= ICON_BLACK_MIX_MIN_OPACITY) {
            return tintColor;
        }

        int a = Color.alpha(tintColor);

        // Multiply with black at adjusted strength
        int r = Math.round(Color.red(tintColor) * ICON_BLACK_MIX);
        int g = Math.round(Color.green(tintColor) * ICON_BLACK_MIX);
        return WidgetUtils.scaledBlueArgb(Color.blue(tintColor), ICON_BLACK_MIX, a, r, g);
    }

    /**
     * Notifies the lock whether or not the load succeeded, so a waiting onDataSetChanged is
     * released at once instead of running out its five-second timeout; notify needs the monitor,
     * hence the synchronized blocks.
     */
    private void loadAndNotify(Object lock) {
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
    }

    /**
     * Rows are copied into a fresh list first and swapped in as a whole, so a failure part way
     * leaves the previous items untouched.
     */
    private void loadItemsFromDatabase() {
        try {
            List<TodoItem> freshItems = new ArrayList<>();
            TodoDatabase db = TodoDatabase.getInstance(context);
            List<TodoItem> items = db.todoItemDao().getTodoItemsForWidgetSync(widgetId);

            Log.d(TAG, "Loaded " + items.size() + " items for widget ID: " + widgetId);

            for (TodoItem item : items) {
                TodoItem clonedItem = new TodoItem(item.getText(), item.isChecked(), item.getWidgetId());
                clonedItem.setId(item.getId());
                freshItems.add(clonedItem);
            }

            todoItems = freshItems;

            // Logs every loaded item after the swap, so the widget already sees the new list while
            // this runs.
            for (int i = 0; i < freshItems.size(); i++) {
                TodoItem item = freshItems.get(i);
                Log.d(TAG, "Item " + i + ": ID=" + item.getId() +
                        ", Text=" + item.getText() +
                        ", Checked=" + item.isChecked() +
                        ", WidgetID=" + item.getWidgetId());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading todo items", e);
        }
    }

    @Override
    public int getCount() {
        // Before the first successful load the list is empty, giving zero rows.
        return todoItems.size();
    }

    @Override
    public long getItemId(int position) {
        List<TodoItem> items = todoItems;
        // An out-of-range position falls back to the position itself instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position).getId();
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // IDs come from the database rows, so an item keeps its ID across reloads even when its
        // position changes.
        return true;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        WidgetHelper.logDebug(StringFormatter.surround(position, "getViewAt position: ", " for widget ID: "),
                widgetId, TAG);

        List<TodoItem> items = todoItems;
        // A position past the end, which can happen if the list shrank after getCount, yields null
        // rather than an exception.
        if (position >= 0 && position < items.size()) {
            TodoItem item = items.get(position);
            Log.d(TAG, "Creating view for item ID: " + item.getId() + ", checked: " + item.isChecked());

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.todo_list_widget_item);
            views.setTextViewText(R.id.text, item.getText());

            // Check if icon tinting is enabled (non-zero tint color)
            boolean isIconTintingEnabled = iconTintColor != 0;

            // Set checkbox images based on checked state
            if (item.isChecked()) {
                // Checked rows show the right-hand checkbox and both checked images; unchecked
                // rows hide the right-hand checkbox and change only the main image.
                views.setViewVisibility(R.id.checkbox_right, View.VISIBLE);
                views.setImageViewResource(R.id.checkbox, R.drawable.checkbox_checked);
                views.setImageViewResource(R.id.checkbox2, R.drawable.checkbox_checked2);
            } else {
                views.setImageViewResource(R.id.checkbox, R.drawable.checkbox_unchecked);
                views.setViewVisibility(R.id.checkbox_right, View.GONE);
            }

            // The main and right-hand checkboxes take the raw tint, while checkbox2 gets the
            // variant from iconTintBlendedWithBlack.
            views.setInt(R.id.checkbox, "setColorFilter", iconTintColor);

            int weakIconTint = iconTintBlendedWithBlack(iconTintColor, iconTintAlpha);
            views.setInt(R.id.checkbox2, "setColorFilter", weakIconTint);
            views.setInt(R.id.checkbox_right, "setColorFilter", iconTintColor);

            // Apply strike-through and color styling for checked items
            if (item.isChecked()) {
                views.setInt(R.id.text, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // Checked text starts from the dimmer white65 color and unchecked text from white;
                // when tinting is on, either is blended with the tint through tintOver.
                int baseColor = context.getColor(R.color.white65);
                int finalColor = isIconTintingEnabled ? tintOver(baseColor, iconTintColor) : baseColor;
                views.setTextColor(R.id.text, finalColor);
            } else {
                views.setInt(R.id.text, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
                int baseColor = context.getColor(R.color.white);
                int finalColor = isIconTintingEnabled ? tintOver(baseColor, iconTintColor) : baseColor;
                views.setTextColor(R.id.text, finalColor);
            }

            // Set intent for checkbox click
            Intent fillInIntent = new Intent();
            // The item and widget IDs go in as single extras and again in a Bundle under the same
            // keys. One fill-in intent is shared by the row, the checkbox and the right-hand
            // checkbox, so the click handler receives the same data whichever was tapped.
            fillInIntent.putExtra("item_id", item.getId());
            fillInIntent.putExtra("widget_id", widgetId);

            Bundle extras = new Bundle();
            extras.putInt("item_id", item.getId());
            extras.putInt("widget_id", widgetId);
            fillInIntent.putExtras(extras);

            views.setOnClickFillInIntent(R.id.item_container, fillInIntent);
            views.setOnClickFillInIntent(R.id.checkbox, fillInIntent);
            views.setOnClickFillInIntent(R.id.checkbox_right, fillInIntent);

            return views;
        }
        return null;
    }

    @Override
    public void onCreate() {
        WidgetHelper.logDebug(new StringBuilder("onCreate called for widget ID: "), widgetId, TAG);
    }

    @Override
    public void onDataSetChanged() {
        WidgetHelper.logDebug(new StringBuilder("onDataSetChanged called for widget ID: "), widgetId, TAG);

        // Load icon tint settings
        BlurConfig config = BlurConfig.load(context);
        // Tint settings are refreshed before the load, so rows built after this call use the
        // current configuration.
        iconTintColor = config.getIconTintColor();
        iconTintAlpha = config.iconTintAlpha;

        Object lock = new Object();
        // The lock is held while the task is submitted and is released only inside wait, so the
        // worker's notify can't fire before this thread is waiting. wait(5000) returns on notify
        // or after five seconds; if the load hasn't finished by then, the previous list stays in
        // use.
        synchronized (lock) {
            // Load items on the background thread and wait up to 5 seconds for them
            executor.execute(new TaskRunner2(22, this, lock));
            try {
                lock.wait(5000);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for data", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        WidgetHelper.logDebug(new StringBuilder("onDestroy called for widget ID: "), widgetId, TAG);
        // Clears the current list in place; shutdown lets an already queued load run but accepts
        // no new tasks.
        todoItems.clear();
        executor.shutdown();
    }

    /**
     * Blends the tint over the background, weighted by the tint's alpha, and keeps the
     * background's alpha. By the formula below, a tint alpha of 0 gives weight 0 and returns the
     * background channels, while 255 returns the tint channels.
     */
    private int tintOver(int backgroundColor, int tintColor) {
        float alpha = Color.alpha(tintColor) / 255f;
        // Formula: Final = (Alpha * Tint) + ((1 - Alpha) * Background)
        int r = WidgetUtils.mixChannel(Color.red(backgroundColor), (1f - alpha), (Color.red(tintColor) * alpha));
        int g = WidgetUtils.mixChannel(Color.green(backgroundColor), (1f - alpha), (Color.green(tintColor) * alpha));
        int b = WidgetUtils.mixChannel(Color.blue(backgroundColor), (1f - alpha), (Color.blue(tintColor) * alpha));
        return Color.argb(Color.alpha(backgroundColor), r, g, b);
    }
}
