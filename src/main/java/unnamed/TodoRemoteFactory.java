package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.TodoDatabase;
import com.renroza.liquidglass.widgets.helper.TodoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TodoRemoteFactory implements RemoteViewsService.RemoteViewsFactory {
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");

    public final Context context;
    /**
     * Replaced wholesale by loadItems; lock it for any read that indexes, since a reload can
     * shrink it between a size check and a get.
     */
    public final ArrayList<TodoItem> items;
    public final int widgetId;
    /**
     * One worker thread, so reloads run one after another and never overlap.
     */
    public final ExecutorService executor;
    public int iconColor;
    /**
     * -1 is opaque white (0xFFFFFFFF) until onDataSetChanged reads the real tint; iconTintAlpha
     * starts at 0, so the darker second checkbox layer stays off before the first refresh.
     */
    public int checkedTintColor = -1;
    public int iconTintAlpha = 0;

    public TodoRemoteFactory(Context context, int hostId) {
        this.context = context;
        this.widgetId = hostId;
        this.items = new ArrayList<>();
        this.executor = Executors.newSingleThreadExecutor();
        new Handler(Looper.getMainLooper());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int storedIconColor = prefs.getInt("widget_icon_color", defaultIconColor);
        int backgroundColor = prefs.getInt("widget_bg_color", defaultBackgroundColor);

        // Keeps the stored RGB but forces full alpha: a stored 0x80112233 becomes 0xFF112233.
        iconColor = Color.argb(255,
                Color.red(storedIconColor),
                Color.green(storedIconColor),
                Color.blue(storedIconColor));

        Color.argb(255,
                Color.red(backgroundColor),
                Color.green(backgroundColor),
                Color.blue(backgroundColor));

        Log.d("TodoRemoteFactory",
                "Factory created for widget ID: " + hostId +
                        ", Icon color: " + String.format("#%08X", iconColor));
    }

    /**
     * Weights each channel by the tint's alpha. With tint alpha 51 the weight is 0.2, so
     * WidgetUtils.mulAdd receives the base channel with factor 0.8 and the tint channel already
     * scaled by 0.2. The result keeps the base color's alpha.
     */
    public static int blendColors(int baseColor, int tintColor) {
        float alpha = (float) Color.alpha(tintColor) / 255f;
        int r = WidgetUtils.mulAdd(Color.red(baseColor), 1 - alpha, Color.red(tintColor) * alpha);
        int g = WidgetUtils.mulAdd(Color.green(baseColor), 1 - alpha, Color.green(tintColor) * alpha);
        int b = WidgetUtils.mulAdd(Color.blue(baseColor), 1 - alpha, Color.blue(tintColor) * alpha);
        return Color.argb(Color.alpha(baseColor), r, g, b);
    }

    @Override
    public void onCreate() {
        WidgetHelper.logDebug(new StringBuilder("onCreate called for widget ID: "), widgetId, "TodoRemoteFactory");
    }

    public final void loadItems() {
        try {
            // The new list is built in full before items is touched, so a failing query leaves the
            // previous rows in place.
            ArrayList<TodoItem> newItems = new ArrayList<>();
            List<TodoItem> dbItems = TodoDatabase.getInstance(context)
                    .todoItemDao()
                    .getTodoItemsForWidgetSync(widgetId);

            Log.d("TodoRemoteFactory", "Loaded " + dbItems.size() + " items for widget ID: " + widgetId);

            for (TodoItem dbItem : dbItems) {
                TodoItem newItem = new TodoItem(dbItem.getText(), dbItem.isChecked(), dbItem.getWidgetId());
                newItem.setId(dbItem.getId());
                newItems.add(newItem);
            }

            // Clear and refill happen under the items lock, so readers that lock it never see a
            // half-filled list.
            synchronized (items) {
                items.clear();
                items.addAll(newItems);
            }

            for (int i = 0; i < items.size(); i++) {
                TodoItem item = items.get(i);
                Log.d("TodoRemoteFactory", "Item " + i + ": ID=" + item.getId() +
                        ", Text=" + item.getText() +
                        ", Checked=" + item.isChecked() +
                        ", WidgetID=" + item.getWidgetId());
            }
        } catch (Exception e) {
            // Any failure, including a database error, is logged and swallowed.
            Log.e("TodoRemoteFactory", "Error loading todo items", e);
        }
    }

    @Override
    public void onDataSetChanged() {
        // Tint and alpha are re-read on every refresh, so a BlurConfig change appears on the next
        // refresh of this widget.
        BlurConfig blurConfig = BlurConfig.load(context);
        checkedTintColor = blurConfig.getIconTintColor();
        iconTintAlpha = blurConfig.iconTintAlpha;

        WidgetHelper.logDebug(new StringBuilder("onDataSetChanged called for widget ID: "), widgetId, "TodoRemoteFactory");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int storedIconColor = prefs.getInt("widget_icon_color", defaultIconColor);
        iconColor = Color.argb(255,
                Color.red(storedIconColor),
                Color.green(storedIconColor),
                Color.blue(storedIconColor));

        // Load data on the executor and wait for it, at most five seconds
        Object lock = new Object();
        // The task is submitted while this thread holds lock, and any notify on lock needs that
        // monitor, which is released only once wait starts. So a signal sent by the task cannot be
        // lost before the wait begins. On timeout or interruption, rows come from whatever items
        // holds at that moment.
        synchronized (lock) {
            executor.execute(new TaskRunner2(21, this, lock));
            try {
                lock.wait(5000);
            } catch (InterruptedException e) {
                Log.e("TodoRemoteFactory", "Interrupted while waiting for data", e);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        WidgetHelper.logDebug(StringFormatter.buildMessage(position, "getViewAt position: ", " for widget ID: "), widgetId, "TodoRemoteFactory");

        TodoItem item;
        synchronized (items) {
            // Out-of-range positions, possible when a reload shrank the list after getCount, give
            // null instead of an exception.
            if (position < 0 || position >= items.size()) {
                return null;
            }
            item = items.get(position);
        }
        Log.d("TodoRemoteFactory", "Creating view for item ID: " + item.getId() + ", checked: " + item.isChecked());

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.todo_list_widget_item);
        rv.setTextViewText(R.id.text, item.getText());
        // A tint of 0, which is fully transparent black, means no highlight, so the text keeps its
        // plain resource color.
        boolean hasHighlightColor = checkedTintColor != 0;
        if (item.isChecked()) {
            rv.setViewVisibility(R.id.checkbox_right, View.VISIBLE);
            rv.setImageViewResource(R.id.checkbox, R.drawable.checkbox_checked);
            rv.setImageViewResource(R.id.checkbox2, R.drawable.checkbox_checked2);
        } else {
            rv.setImageViewResource(R.id.checkbox, R.drawable.checkbox_unchecked);
            rv.setViewVisibility(R.id.checkbox_right, View.GONE);
        }
        int firstLayerColor = checkedTintColor;
        int firstLayerAlpha = iconTintAlpha;
        rv.setInt(R.id.checkbox, "setColorFilter", firstLayerColor);
        // The second layer darkens only when a tint exists and the BlurConfig alpha exceeds 60.
        // Red and green are scaled to 40% here, so red 200 becomes 80 and green 100 becomes 40.
        // Blue, the 0.4 factor and the tint's alpha go to WidgetUtils.scaleArgb; otherwise both
        // layers share the first color.
        int secondLayerColor = (firstLayerColor != 0 && firstLayerAlpha > 60) ?
                WidgetUtils.scaleArgb(Color.blue(firstLayerColor), 0.4f, Color.alpha(firstLayerColor),
                        Math.round(Color.red(firstLayerColor) * 0.4f),
                        Math.round(Color.green(firstLayerColor) * 0.4f))
                : firstLayerColor;
        rv.setInt(R.id.checkbox2, "setColorFilter", secondLayerColor);
        rv.setInt(R.id.checkbox_right, "setColorFilter", firstLayerColor);

        if (item.isChecked()) {
            // setPaintFlags replaces every flag, so anti-aliasing is set again beside
            // strike-through; the unchecked branch sets anti-aliasing alone, clearing a
            // strike-through left on a reused row.
            rv.setInt(R.id.text, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            int whiteAlpha65 = context.getColor(R.color.white65);
            int baseColor = hasHighlightColor ? blendColors(whiteAlpha65, firstLayerColor) : whiteAlpha65;
            rv.setTextColor(R.id.text, baseColor);
        } else {
            rv.setInt(R.id.text, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            int whiteColor = context.getColor(R.color.white);
            int baseColor = hasHighlightColor ? blendColors(whiteColor, firstLayerColor) : whiteColor;
            rv.setTextColor(R.id.text, baseColor);
        }

        // Create fill-in intent with item ID and widget ID
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("item_id", item.getId());
        fillInIntent.putExtra("widget_id", widgetId);

        // Add the same extras through a Bundle
        Bundle extras = new Bundle();
        extras.putInt("item_id", item.getId());
        extras.putInt("widget_id", widgetId);
        // The bundle carries the same two keys with identical values, so the intent still holds
        // one value per key after the merge.
        fillInIntent.putExtras(extras);

        // Make both container and checkbox clickable
        rv.setOnClickFillInIntent(R.id.item_container, fillInIntent);
        // On a tap, the fill-in extras are merged into the collection's pending-intent template,
        // so either target identifies the item and the widget.
        rv.setOnClickFillInIntent(R.id.checkbox, fillInIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null makes the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        synchronized (items) {
            if (position >= 0 && position < items.size()) {
                // In-range positions report the item's database id, keeping ids stable across
                // reloads as hasStableIds promises; out-of-range positions fall back to the
                // position itself.
                return items.get(position).getId();
            }
        }
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {
        WidgetHelper.logDebug(new StringBuilder("onDestroy called for widget ID: "), widgetId, "TodoRemoteFactory");
        items.clear();
        // shutdown lets an already queued reload finish but rejects new tasks, so onDataSetChanged
        // must not run after this.
        executor.shutdown();
    }
}
