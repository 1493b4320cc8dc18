package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.BookmarkActivityLongR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookmarkItem;
import unnamed.HintUpdateTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Bookmark bar: a row of three bookmark slots, each opening its URL in the browser. The slots are
 * edited with BookmarkActivityLongR and stored as a JSON list under "bookmarks_json_<id>" in the
 * preferences file "BookmarkLongPrefs_<id>", one per widget id.
 */
public class BookmarkWidgetLongR extends AppWidgetProvider {
    /**
     * The slot views, left to right; slot i shows the i-th stored bookmark.
     */
    public static final int[] slotViewIds = {R.id.bookmark_slot_1, R.id.bookmark_slot_2, R.id.bookmark_slot_3};

    /**
     * The tap opens the configure screen in reconfigure mode, carrying the bookmark bar editor for
     * this widget as its single-tap action.
     */
    public static PendingIntent getEditPendingIntent(int appWidgetId, Context context) {
        Intent editIntent = WidgetHelper.createFlaggedIntent(context, BookmarkActivityLongR.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent infoIntent = WidgetUtils.createIntentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        infoIntent.putExtra("reconfigure", true);
        infoIntent.putExtra("single_tap_action", editIntent);
        infoIntent.putExtra("action_label", "Edit Bookmarks");
        infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, infoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * For each widget, shows either the edit hint alone or a blurred hint background, depending on
     * the saved placement.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, BookmarkWidgetLongR.class);
        if (widgetIds == null) return;
        for (int widgetId : widgetIds) {
            int x = WidgetConfigureActivity.getSavedX(widgetId, context);
            int y = WidgetConfigureActivity.getSavedY(widgetId, context);
            float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            Context appContext = context.getApplicationContext();
            // A negative position or a non-positive size means no usable saved placement; the
            // widget then shows only the hint, and tapping it opens the editor.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.bookmark_widget_long_r);
                views.setViewVisibility(R.id.bookmark_row, View.GONE);
                views.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.bookmark_hint_text, getEditPendingIntent(widgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                continue;
            }
            HandlerThread blurThread = new HandlerThread(StringFormatter.concat("BookmarkWidgetLongRHintBlur-", widgetId));
            blurThread.start();
            new Handler(blurThread.getLooper()).post(new HintUpdateTask(appContext, x, y, (int) width, (int) height, widgetId, blurThread, 29));
        }
    }

    /**
     * The stored bookmarks of one widget, at most three. With nothing stored yet, the defaults of
     * BookmarkActivityLongR are saved first, so the widget and its editor show the same slots.
     */
    public static List<BookmarkItem> loadBookmarks(Context context, int appWidgetId) {
        Gson gson = new Gson();
        SharedPreferences widgetPrefs = context.getSharedPreferences("BookmarkLongPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        String bookmarksKey = "bookmarks_json_" + appWidgetId;
        if (!widgetPrefs.contains(bookmarksKey)) {
            List<BookmarkItem> defaults = new ArrayList<>();
            for (BookmarkItem item : BookmarkActivityLongR.DEFAULT_BOOKMARKS) {
                defaults.add(item);
            }
            widgetPrefs.edit().putString(bookmarksKey, gson.toJson(defaults)).apply();
        }
        List<BookmarkItem> bookmarks = new ArrayList<>();
        String json = widgetPrefs.getString(bookmarksKey, "");
        try {
            Type type = new TypeToken<List<BookmarkItem>>() {}.getType();
            List<BookmarkItem> stored = gson.fromJson(json, type);
            if (stored != null) {
                for (BookmarkItem item : stored) {
                    if (item == null || item.name == null || item.url == null) continue;
                    bookmarks.add(item);
                    if (bookmarks.size() == slotViewIds.length) break;
                }
            }
        } catch (Exception ignored) {
            // Unreadable JSON leaves every slot empty.
        }
        return bookmarks;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BookmarkWidgetLongR.class, ThemeCheckerService.class);

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            refreshWidget(context, appWidgetManager, widgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean licensed = prefs.getBoolean("BookmarkWidgetLongR", false);

        RemoteViews views;
        if (!licensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.bookmark_widget_long_r);

        Bitmap original = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (original != null) {
            BlurConfig config = BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();
            if (darkLightColor != 0) {
                // SRC_ATOP paints the overlay only over pixels the blur already covers.
                Bitmap mutable = original.copy(original.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                original = mutable;
            }
            views.setImageViewBitmap(R.id.background_image, original);
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        views.setViewVisibility(R.id.bookmark_hint_text, View.GONE);
        views.setViewVisibility(R.id.bookmark_row, View.VISIBLE);

        // The slot text takes the icon tint blended over white by the tint's alpha, as the list
        // widgets do for their header.
        int tint = BlurConfig.load(context).getIconTintColor();
        int white = context.getResources().getColor(R.color.white);
        int textColor = white;
        if (tint != 0) {
            float alpha = Color.alpha(tint) / 255.0f;
            int red = WidgetUtils.blendChannel(Color.red(white), 1 - alpha, Color.red(tint) * alpha);
            int green = WidgetUtils.blendChannel(Color.green(white), 1 - alpha, Color.green(tint) * alpha);
            int blue = WidgetUtils.blendChannel(Color.blue(white), 1 - alpha, Color.blue(tint) * alpha);
            textColor = Color.argb(Color.alpha(white), red, green, blue);
        }

        List<BookmarkItem> bookmarks = loadBookmarks(context, appWidgetId);
        for (int i = 0; i < slotViewIds.length; i++) {
            int slot = slotViewIds[i];
            if (i >= bookmarks.size()) {
                // An empty slot keeps its place in the row but shows nothing and takes no taps.
                views.setViewVisibility(slot, View.INVISIBLE);
                continue;
            }
            BookmarkItem bookmark = bookmarks.get(i);
            views.setViewVisibility(slot, View.VISIBLE);
            views.setTextViewText(slot, bookmark.name);
            views.setTextColor(slot, textColor);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookmark.url.trim()));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each slot needs its own request code, or the three PendingIntents would collapse
            // into one.
            views.setOnClickPendingIntent(slot, PendingIntent.getActivity(context, appWidgetId * slotViewIds.length + i, browserIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // The slot text follows the widget height, so a taller bar gets larger labels.
            float textSize = Math.max(10f, Math.min(minWidth / 18f, minHeight * 0.16f));
            for (int slot : slotViewIds) {
                views.setTextViewTextSize(slot, TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }

        views.setOnClickPendingIntent(R.id.widget_root, getEditPendingIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        for (int widgetId : appWidgetIds) {
            // Empties the widget's preferences file, so a later widget with the same id starts
            // from the defaults again.
            context.getSharedPreferences("BookmarkLongPrefs_" + widgetId, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
