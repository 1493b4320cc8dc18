/*
 * Drives a bookmark-list widget made of a scrollable list fed by BookmarkWidgetService, a pencil
 * that opens BookmarkActivity, and a body tap that opens WidgetConfigureActivity. refreshWidget
 * picks the license layout or the styled layout, then sizes, seeds, wires the list and sets the
 * click intents for either one. Bookmarks live as a JSON string in a per-widget SharedPreferences
 * file whose name and key both include the widget id; onDeleted empties that file. A tap on a list
 * row comes back as the OPEN_BOOKMARK broadcast, and onReceive opens its URL.
 */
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
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.BookmarkActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.BookmarkWidgetService;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class BookmarkListWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BookmarkListWidget.class, ThemeCheckerService.class);

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            refreshWidget(context, appWidgetManager, widgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Redraws with the new options first, then schedules a resize for the widget.
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both sizing limits can be overridden in preferences and default to 145 and 200 dp.
        int MINHEIGHTTHRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAXWIDTHFORSCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        boolean isBookmarkListWidgetEnabled = prefs.getBoolean("BookmarkListWidget", false);

        if (!isBookmarkListWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.bookmark_list_widget);

            Bitmap original = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (original != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                // A value of 0 skips the overlay. Otherwise the bitmap is copied to be mutable,
                // and SRC_ATOP colors only the pixels already present.
                if (darkLightColor != 0) {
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
            views.setViewVisibility(R.id.widget_note_list, View.VISIBLE);
            views.setViewVisibility(R.id.note_pencil, View.VISIBLE);

            // Apply the header tint to the pencil icon
            int headerColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.widget_header, View.VISIBLE);
            views.setInt(R.id.note_pencil, "setColorFilter", headerColor);

            // Blend the header color over the base color by the header's alpha
            int baseColor = context.getResources().getColor(R.color.white);
            // The alpha is turned into a weight from 0 to 1; for example, alpha 204 gives 0.8 for
            // the header and 0.2 for the base. Each channel passes blendChannel the base value,
            // the base weight, and the header value already multiplied by its weight. The result
            // keeps the base color's alpha.
            float headerAlpha = Color.alpha(headerColor) / 255.0f;

            int lighterRed = WidgetUtils.blendChannel(Color.red(baseColor), 1 - headerAlpha, Color.red(headerColor) * headerAlpha);
            int lighterGreen = WidgetUtils.blendChannel(Color.green(baseColor), 1 - headerAlpha, Color.green(headerColor) * headerAlpha);
            int lighterBlue = WidgetUtils.blendChannel(Color.blue(baseColor), 1 - headerAlpha, Color.blue(headerColor) * headerAlpha);
            int lighterColor = Color.argb(Color.alpha(baseColor), lighterRed, lighterGreen, lighterBlue);

            // Apply blended color to widget_header
            views.setTextColor(R.id.widget_header, lighterColor);
        }

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Below the height threshold, the width capped at the maximum is used; otherwise the
            // smaller side is used. With the defaults, 180x120 gives min(180, 200) = 180, and
            // 300x250 gives 250.
            int scaling = minHeight < MINHEIGHTTHRESHOLD ? Math.min(minWidth, MAXWIDTHFORSCALING) : Math.min(minWidth, minHeight);

            float textSize = scaling * 0.082F;
            TextBitmapCreator.createTextBitmap(context, "Bookmarks", textSize, 27, 3, true);

            WidgetHelper.logDebug(MiscUtils.formatTwoValues(minWidth, minHeight, "Resize → Width: ", ", Height: ", " → Scaling: "), scaling, "BookmarkListWidget");

            // The container is made square at the scaling size in dp, and the list is 60 dp
            // shorter; for example, 180 gives a 120 dp list.
            views.setViewLayoutWidth(R.id.n_layout, scaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.n_layout, scaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widget_note_list, (scaling - 60), TypedValue.COMPLEX_UNIT_DIP);
        }

        // Initialize default bookmarks for this widget if none exist
        SharedPreferences widgetPrefs = context.getSharedPreferences("BookmarkPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        String bookmarksKey = "bookmarks_json_" + appWidgetId;
        // Seeding happens only when the key is absent. Any stored value, including an empty list,
        // is left untouched, so edits survive later refreshes.
        if (!widgetPrefs.contains(bookmarksKey)) {
            widgetPrefs.edit().putString(bookmarksKey, "[{\"name\":\"Google\",\"url\":\"https://www.google.com\"},{\"name\":\"Example\",\"url\":\"https://www.example.com\"},{\"name\":\"Wikipedia\",\"url\":\"https://www.wikipedia.org\"},{\"name\":\"GitHub\",\"url\":\"https://www.github.com\"}]").apply();
        }

        // Set up the bookmark list
        Intent serviceIntent = WidgetUtils.createIntentWithIntExtra(appWidgetId, context, BookmarkWidgetService.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The data URI is unique per widget id because intent equality ignores extras. Without it,
        // widgets could share one remote adapter.
        serviceIntent.setData(Uri.parse("bookmarkwidget://" + appWidgetId));
        views.setRemoteAdapter(R.id.widget_note_list, serviceIntent);
        views.setEmptyView(R.id.widget_note_list, R.id.widget_note_list);

        // Intent template for list items
        Intent openBookmarkIntent = StringFormatter.createActionIntent(context, BookmarkListWidget.class, "com.renroza.darkglass.widgets.OPEN_BOOKMARK");
        // The template must be mutable so fill-in intents from the list rows can add extras;
        // onReceive reads bookmark_url from them. The widget id as request code keeps each
        // widget's template separate.
        PendingIntent openBookmarkPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, openBookmarkIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.widget_note_list, openBookmarkPendingIntent);

        // Pencil click → Manage bookmarks
        Intent editIntent = new Intent(context, BookmarkActivity.class);
        editIntent.putExtra("appWidgetId", appWidgetId);
        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent editPendingIntent = PendingIntent.getActivity(context, appWidgetId, editIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // WidgetHelper returns the Intent it wired to the pencil, and that Intent is reused below
        // as the nested single-tap action for the configuration screen.
        Intent pencilIntent = WidgetHelper.setClickIntent(views, R.id.note_pencil, editPendingIntent, context, BookmarkActivity.class);
        pencilIntent.putExtra("appWidgetId", appWidgetId);
        pencilIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Layout click → Widget config
        Intent infoIntent = WidgetUtils.createIntentWithIntExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        infoIntent.putExtra("reconfigure", true);
        infoIntent.putExtra("single_tap_action", pencilIntent);
        infoIntent.putExtra("action_label", "Edit Bookmarks");
        infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Both the body tap and the pencil route through per-widget request codes, so updating one
        // widget's intents does not overwrite another's.
        PendingIntent layoutPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, infoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.n_layout, layoutPendingIntent);

        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
        // Notifying after the views are pushed makes the list's adapter reload, so newly seeded or
        // edited bookmarks appear.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_note_list);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.renroza.darkglass.widgets.OPEN_BOOKMARK".equals(intent.getAction())) {
            String bookmarkUrl = intent.getStringExtra("bookmark_url");
            // A missing or blank URL is ignored, and the trimmed URL is opened. NEW_TASK is needed
            // because a receiver context has no task, and any failure, such as no app handling the
            // scheme, shows a toast with the raw URL.
            if (bookmarkUrl != null && !bookmarkUrl.trim().isEmpty()) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookmarkUrl.trim()));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                } catch (Exception e) {
                    Toast.makeText(context, "Failed to open URL: " + bookmarkUrl, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup runs first. Then each widget's bookmark file is cleared asynchronously,
        // so a reused id would be seeded with defaults again.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        for (int widgetId : appWidgetIds) {
            SharedPreferences prefs = context.getSharedPreferences("BookmarkPrefs_" + widgetId, Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        }
    }
}
