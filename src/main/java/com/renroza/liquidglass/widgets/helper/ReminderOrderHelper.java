package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.StringFormatter;
import unnamed.WidgetUtils;

/** Per-widget reminder ordering, stored as comma-separated ids. */
public final class ReminderOrderHelper {
    private static final String PREFS = "reminder_widget_order";
    private static final String KEY_PREFIX = "order_";

    private ReminderOrderHelper() {
    }

    public static List<TodoItem> applyOrder(Context context, int appWidgetId, List<TodoItem> todos) {
        List<TodoItem> ordered = new ArrayList<>();
        if (todos == null || todos.isEmpty()) return ordered;
        Map<Integer, TodoItem> byId = new LinkedHashMap<>();
        for (TodoItem todo : todos) if (todo != null) byId.put(todo.getId(), todo);
        for (Integer id : loadOrder(context, appWidgetId)) {
            TodoItem todo = byId.remove(id);
            if (todo != null) ordered.add(todo);
        }
        ordered.addAll(byId.values());
        return sortCheckedToBottom(ordered);
    }

    /** Keeps the order but moves checked items after the pending ones. */
    private static List<TodoItem> sortCheckedToBottom(List<TodoItem> ordered) {
        List<TodoItem> pending = new ArrayList<>();
        List<TodoItem> done = new ArrayList<>();
        for (TodoItem todo : ordered) {
            if (todo.isChecked()) done.add(todo);
            else pending.add(todo);
        }
        pending.addAll(done);
        return pending;
    }

    public static int pendingCount(List<TodoItem> todos) {
        int pending = 0;
        if (todos == null) return pending;
        for (TodoItem todo : todos) if (todo != null && !todo.isChecked()) pending++;
        return pending;
    }

    public static void saveOrder(Context context, int appWidgetId, List<TodoItem> todos) {
        if (context == null || todos == null) return;
        StringBuilder ids = new StringBuilder();
        for (TodoItem todo : todos) {
            if (todo == null) continue;
            // An empty list writes "", which loadOrder treats as no saved order.
            if (ids.length() > 0) ids.append(',');
            ids.append(todo.getId());
        }
        prefs(context).edit().putString(StringFormatter.formatKey(KEY_PREFIX, appWidgetId), ids.toString()).apply();
    }

    public static void saveOrderIds(Context context, int appWidgetId, List<Integer> todoIds) {
        if (context == null || todoIds == null) return;
        StringBuilder ids = new StringBuilder();
        for (Integer id : todoIds) {
            if (id == null) continue;
            if (ids.length() > 0) ids.append(',');
            ids.append(id);
        }
        prefs(context).edit().putString(StringFormatter.formatKey(KEY_PREFIX, appWidgetId), ids.toString()).apply();
    }

    public static List<Integer> loadOrder(Context context, int appWidgetId) {
        List<Integer> ids = new ArrayList<>();
        if (context == null) return ids;
        String raw = WidgetUtils.getStringForWidget(KEY_PREFIX, appWidgetId, prefs(context), null);
        if (raw == null || raw.trim().isEmpty()) return ids;
        // Malformed tokens are dropped: "4,x,2" loads as 4, 2.
        for (String token : raw.split(",")) {
            try { ids.add(Integer.parseInt(token.trim())); }
            catch (NumberFormatException ignored) { }
        }
        return ids;
    }

    public static void clear(Context context, int appWidgetId) {
        if (context == null) return;
        prefs(context).edit().remove(KEY_PREFIX + appWidgetId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so any Context gives the same prefs file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
