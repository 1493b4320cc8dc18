package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;

/**
 * Shared apply + picker-intent glue used by the icon-combo widget providers,
 * keeping the slot-key layout in one place.
 */
public final class IconComboSlots {

    private static final String TAG = "IconComboSlots";

    /**
     * Optional package-name override hook. When it returns a non-empty
     * package name, that one is launched instead of the catalogue's.
     */
    public interface PackageResolver {
        /** Return {@code app.packageName} normally, or an override. */
        String resolve(IconComboCatalog.ComboApp app);
    }

    private IconComboSlots() {}

    /**
     * Apply the current slot selection for a single-row family into a
     * RemoteViews instance:
     *   • visible slots (0..{@code containerIds.length-1}) show the selected app
     *   • slots without an app are set to View.GONE.
     */
    public static void apply(Context ctx, RemoteViews views, int widgetId,
                              IconComboCatalog.Family family,
                              int[] containerIds, int[] iconIds,
                              PackageResolver resolver) {
        // Keys are already filtered to this family and capped at slotCount, so any index at or
        // past keys.size() is an empty slot.
        List<String> keys = selection(ctx, family, widgetId);
        // iconIds must be at least as long as containerIds. Both branches set visibility, so no
        // slot relies on the layout's default.
        for (int i = 0; i < containerIds.length; i++) {
            IconComboCatalog.ComboApp app =
                    i < keys.size() ? family.findByKey(keys.get(i)) : null;
            if (app == null) {
                views.setViewVisibility(containerIds[i], View.GONE);
                continue;
            }
            String pkg = app.packageName;
            if (resolver != null) {
                String r = resolver.resolve(app);
                // A null or empty override falls back to the catalogue package.
                if (r != null && !r.isEmpty()) pkg = r;
            }
            views.setViewVisibility(containerIds[i], View.VISIBLE);
            views.setImageViewResource(iconIds[i], app.iconRes);
            views.setOnClickPendingIntent(containerIds[i],
                    appPendingIntent(ctx, widgetId, i, pkg));
        }
    }

    /**
     * Apply the current slot selection for a SearchBar family. Each
     * {@code slotIds[i]} view gets both the icon and the click handler, and
     * {@code pairedIds[i]} follows its visibility.
     */
    public static void applyBar(Context ctx, RemoteViews views, int widgetId,
                                 IconComboCatalog.Family family,
                                 int[] slotIds, int[] pairedIds,
                                 PackageResolver resolver) {
        // One view carries both the icon and the click handler, so slotIds is passed twice.
        // pairedIds may be null.
        apply(ctx, views, widgetId, family, slotIds, slotIds, pairedIds, resolver);
    }

    /**
     * Build the click PendingIntent for a slot. Uses the package's launch
     * intent when the app is installed; otherwise routes to a Play Store
     * market link so a tap on an un-installed app still does something useful.
     */
    private static PendingIntent appPendingIntent(Context ctx, int widgetId, int slot, String packageName) {
        Intent intent = null;
        try {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            WidgetUtils.logException(e,
                    StringFormatter.concat("Launch intent lookup failed for ", packageName, ": "), TAG);
        }
        // Null means no launch intent was found, for example when the app is not installed or the
        // lookup threw.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
        }
        // NEW_TASK is needed because the activity starts from outside an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Gives one request code per widget and slot, so slots never share a PendingIntent. Widget
        // 42, slot 3 gives 4263. Codes stay inside the widget's block of 100 only while slot is
        // below 40.
        int requestCode = widgetId * 100 + 60 + slot;
        // FLAG_IMMUTABLE is mandatory when targeting Android 12 and later. FLAG_UPDATE_CURRENT
        // refreshes a matching PendingIntent instead of keeping its old contents.
        return PendingIntent.getActivity(ctx, requestCode, intent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT
                        | android.app.PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Works like the single-row apply, plus optional sidePadIds that follow each container's
     * visibility. When non-null, sidePadIds must be at least as long as containerIds.
     */
    public static void apply(Context ctx, RemoteViews views, int widgetId,
                             IconComboCatalog.Family family,
                             int[] containerIds, int[] iconIds,
                             int[] sidePadIds,
                             PackageResolver resolver) {
        List<String> keys = selection(ctx, family, widgetId);
        for (int i = 0; i < containerIds.length; i++) {
            IconComboCatalog.ComboApp app =
                    i < keys.size() ? family.findByKey(keys.get(i)) : null;
            if (app == null) {
                // Empty slot: drop the whole container and any side pad.
                views.setViewVisibility(containerIds[i], View.GONE);
                if (sidePadIds != null) views.setViewVisibility(sidePadIds[i], View.GONE);
                continue;
            }
            String pkg = app.packageName;
            if (resolver != null) {
                String r = resolver.resolve(app);
                if (r != null && !r.isEmpty()) pkg = r;
            }
            views.setViewVisibility(containerIds[i], View.VISIBLE);
            if (sidePadIds != null) views.setViewVisibility(sidePadIds[i], View.VISIBLE);
            views.setImageViewResource(iconIds[i], app.iconRes);
            views.setOnClickPendingIntent(containerIds[i],
                    appPendingIntent(ctx, widgetId, i, pkg));
        }
    }

    /**
     * Build the Intent that launches the given picker activity for a widget id.
     */
    public static Intent pickerIntent(Context ctx, int widgetId, Class<?> activityClass) {
        // CLEAR_TOP reuses a picker already in the task instead of stacking another one.
        return WidgetHelper.createFlaggedIntent(ctx, activityClass,
                AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Read the saved slot key list for a widget (falls back to defaults). */
    public static List<String> selection(Context ctx, IconComboCatalog.Family family, int widgetId) {
        SharedPreferences prefs = ctx.getSharedPreferences(family.prefsName, Context.MODE_PRIVATE);
        String csv = prefs.getString(family.keyPrefix + widgetId, null);
        // Null means nothing was ever saved. A saved empty string skips this branch and yields an
        // empty list.
        if (csv == null) return family.defaultKeys();
        return family.splitKeys(csv);
    }

    /** Persist a new slot key list for a widget. */
    public static void saveSelection(Context ctx, IconComboCatalog.Family family,
                                      int widgetId, List<String> keys) {
        // apply() writes to disk asynchronously but updates the in-memory prefs at once, so a
        // later selection() call sees the new list.
        ctx.getSharedPreferences(family.prefsName, Context.MODE_PRIVATE)
                .edit()
                .putString(family.keyPrefix + widgetId,
                        IconComboCatalog.joinKeys(keys))
                .apply();
    }

    /**
     * Clears the per-widget selection key of every given widget id.
     */
    public static void deleteSelection(Context ctx, IconComboCatalog.Family family,
                                        int[] widgetIds) {
        // A null context or id array is a no-op.
        if (ctx == null || widgetIds == null) return;
        SharedPreferences.Editor e = ctx.getSharedPreferences(family.prefsName, Context.MODE_PRIVATE).edit();
        // Removed ids read back as the family defaults. All removals share one editor and one
        // write.
        for (int id : widgetIds) e.remove(family.keyPrefix + id);
        e.apply();
    }
}
